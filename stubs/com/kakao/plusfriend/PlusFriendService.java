/**
 * Stand-in for the Kakao SDK's Plus Friend service (not served): chat opens the friend's chat
 * link with whatever app handles it, and fails with KakaoException when none does.
 */
package com.kakao.plusfriend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.util.exception.KakaoException;

public class PlusFriendService {
    private static final PlusFriendService instance = new PlusFriendService();

    public static PlusFriendService getInstance() {
        return instance;
    }

    public void chat(Context context, String plusFriendId) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("kakaoplus://plusfriend/chat/" + Uri.encode(plusFriendId)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new KakaoException("no app opens " + intent.getData());
        }
    }
}
