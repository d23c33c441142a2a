/*
 * Stand-in for Google Play Games services: the leaderboard and achievements screens are Play Games'
 * own activities, named by plain intents; scores and unlocks are kept here and logged (tag Games).
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Games {
    public static final Map<String, Long> scores = new HashMap<>();
    public static final Set<String> unlocked = new HashSet<>();

    public static class Leaderboards {
        public static Intent getLeaderboardIntent(GoogleApiClient client, String id) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", id);
        }

        public static void submitScore(GoogleApiClient client, String id, long score) {
            scores.put(client.getAccountName() + "/" + id, score);
            Log.i("Games", "score " + score + " on " + id + " by " + client.getAccountName());
        }
    }

    public static class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static void unlock(GoogleApiClient client, String id) {
            unlocked.add(client.getAccountName() + "/" + id);
            Log.i("Games", "unlocked " + id + " by " + client.getAccountName());
        }
    }
}
