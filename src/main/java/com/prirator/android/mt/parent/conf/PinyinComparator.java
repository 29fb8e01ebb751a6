/*
 * Orders friends by the display names the application-wide IMModel holds for their user ids,
 * comparing the strings characterParser.getSelling returns with case-sensitive compareTo. When no
 * model is available every pair compares equal, friends unknown to the model sort ahead of known
 * ones, and a null display name counts as an empty string.
 */
package com.prirator.android.mt.parent.conf;

import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;

import java.util.Comparator;

/**
 * 字符排序比较器
 */
public class PinyinComparator implements Comparator<FriendBase> {

    private CharacterParser characterParser = CharacterParser.getInstance();

    @Override
    public int compare(FriendBase object1, FriendBase object2) {
        if (MTApplication.getModel() == null) {
            return 0;
        }
        IMModel model = MTApplication.getModel();
        UserBase user1 = model.getUser(object1.getFriendUserId());
        UserBase user2 = model.getUser(object2.getFriendUserId());
        
        // Friends whose user is unknown to the model are placed first.
        if (user1 == null || user2 == null) {
            return user1 == user2 ? 0 : (user1 == null ? -1 : 1);
        }

        // The empty-string defaults mean getSelling is never handed a null name.
        String str1 = "";
        String str2 = "";
        if (user1.getDisplayName() != null) {
            str1 = user1.getDisplayName();
        }
        if (user2.getDisplayName() != null) {
            str2 = user2.getDisplayName();
        }

        return characterParser.getSelling(str1).compareTo(characterParser.getSelling(str2));
    }
}
