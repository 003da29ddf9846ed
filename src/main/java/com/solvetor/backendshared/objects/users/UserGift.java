package com.solvetor.backendshared.objects.users;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.utils.string.StringUtils;

import java.io.Serializable;
import java.util.HashSet;

@SuppressWarnings("WeakerAccess")
public class UserGift implements Serializable {

    /**
     * User.mergeGift only raises status, so CONSUMED wins over CREATED.
     */
    public static final int STATUS_CREATED = 0;
    public static final int STATUS_CONSUMED = 1;


    public static final int GIFT_GAME_REFERRAL = 9001;

    public int type;               //The type of the gift, e.g. Referral etc
    public HashSet<String> senderSet;   //The sender(s) of the gift - multiple, e.g. referrals from multiple friends
    public String orderCode;
    public int status;
    /**
     * Epoch millis kept as strings and parsed by the getters; dateConsumed stays null until
     * setDateConsumed, and getDateConsumed reads it as 0 until then.
     */
    private String dateCreated;   //When the record was created
    private String dateConsumed;    //The date the gift was consumed

    public UserGift() {
        senderSet = new HashSet<>();
    }

    /**
     * Each new gift gets a fresh orderCode, so two separately created non-referral gifts never
     * compare equal. A null senderArray leaves the sender set empty.
     */
    public UserGift(int type, Array<String> senderArray) {
        this();
        this.type = type;
        this.dateCreated = Long.toString(TimeUtils.millis());
        status = STATUS_CREATED;
        if (senderArray != null) {
            for (String senderId : senderArray) {
                this.senderSet.add(senderId);
            }
        }
        orderCode = StringUtils.getUniqueId();
    }

    public UserGift(int type, String sender) {
        this(type, new Array<>(new String[]{sender}));
    }

    public long getDateConsumed() {
        return dateConsumed == null ? 0 : Long.parseLong(dateConsumed);
    }

    public void setDateConsumed(long dateConsumed) {
        this.dateConsumed = Long.toString(dateConsumed);
    }

    public long getDateCreated() {
        return Long.parseLong(dateCreated);
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = Long.toString(dateCreated);
    }

    public String getType() {
        //Alter this method when new types of referral are added
        if (type == GIFT_GAME_REFERRAL) {
            return "game_referral";
        }
        return "unknown";
    }


    /**
     * A referral matches any gift that shares a sender, and other gifts match by order code. The
     * sender check depends only on this gift's type, so a.equals(b) can differ from b.equals(a).
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof UserGift) {
            UserGift otherUserGift = ((UserGift) other);
            //Referral gifts sharing a sender are equal; otherwise gifts are matched by order code
            if (this.type == GIFT_GAME_REFERRAL) {
                //logic to ignore case where the order code is different but the senders are the same
                for (String senderId : senderSet) {
                    if (otherUserGift.senderSet.contains(senderId))
                        return true;
                }
            }

            return StringUtils.stringsEqual(orderCode, otherUserGift.orderCode);
        }

        return false;
    }

    @Override
    public int hashCode() {
        //Equality can rest on any one shared sender, so no field gives a hash consistent with equals
        return 0;
    }
}
