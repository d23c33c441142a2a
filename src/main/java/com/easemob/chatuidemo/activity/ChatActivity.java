/*
 * Shows either the contact list or a single conversation in one layout, chosen by whether a userId
 * extra was passed. In list mode the text box and send button are hidden, and tapping a name
 * starts this same activity for that user. In conversation mode, sending a message clears the box
 * and reloads the whole conversation into the shared adapter.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.telbetro.casual.Rat_Smash.R;

/** The player's contacts, or with a "userId" extra the conversation with that user. */
public class ChatActivity extends Activity {
	private String userId;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// Always a result intent: the caller's onActivityResult reads it.
		setResult(RESULT_OK, getIntent());
		userId = getIntent().getStringExtra("userId");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		if (userId == null) {
			findViewById(R.id.text).setVisibility(View.GONE);
			findViewById(R.id.send).setVisibility(View.GONE);
			try {
				// If loading the contacts fails, the list stays empty and only the log shows why.
				adapter.addAll(EMContactManager.getInstance().getContactUserNames());
			} catch (EaseMobException e) {
				Log.e("Unity", "contacts " + e);
			}
			list.setOnItemClickListener((parent, view, position, id) ->
					startActivity(new Intent(this, ChatActivity.class).putExtra("userId", adapter.getItem(position))));
			// Returning here keeps message loading and the send handler out of list mode, where
			// userId is null.
			return;
		}
		setTitle(userId);
		showMessages();
		findViewById(R.id.send).setOnClickListener(v -> {
			EditText text = (EditText) findViewById(R.id.text);
			try {
				EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text.getText().toString(), userId));
				text.setText("");
				showMessages();
			} catch (EaseMobException e) {
				Log.e("Unity", "send " + e);
			}
		});
	}

	private void showMessages() {
		// Cleared first so each refresh shows every message once, each as "from: text".
		adapter.clear();
		for (EMMessage m : EMChatManager.getInstance().getConversation(userId).getAllMessages()) {
			adapter.add(m.getFrom() + ": " + m.getText());
		}
	}
}
