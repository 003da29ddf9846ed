/*
 * Holds one player's record (profile, inventory, level progress, gifts, orders, devices,
 * achievements, social links) and folds another copy of it in through merge. Most mutators report
 * changes through setUserUpdated, which raises userUpdated, requests a render and, for most
 * changes, stamps lastUpdateTime and sets needToSync unless the change came from a sync. Callers
 * read isUserUpdated or doesNeedToSync and clear them separately with resetUpdated and
 * resetNeedToSync. Gift statuses and dates, order statuses, device dates and the id sets only move
 * forward when merged. Referral gifts and FCM token merges happen only when isServerSide holds.
 */
package com.solvetor.backendshared.objects.users;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.flowcontrol.Mergeable;
import com.solvetor.utils.ScribbleMath;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.reflection.ReflectedConstruction;
import com.solvetor.utils.string.StringUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@SuppressWarnings({"unused"})
public abstract class User implements Serializable, Mergeable<User>, ReflectedConstruction {


    // Inventory key under which the screen name is stored, so it merges with the inventory rather
    // than as a field.
    private static String SCREEN_NAME = "screen-name";
    private static String TAG = User.class.getSimpleName();

    private String id;

    private String firstName;
    private String surname;
    private String email;
    private String gender;
    private String facebookId;

    // Friend id to the epoch millis of the last sync with that friend; changes here flag the user
    // updated but leave lastUpdateTime and needToSync alone.
    private HashMap<String, Long> friendSyncTimes;
    private HashMap<String, String> facebookIdToId;  //key is facebook ID, value is scribble ID
    private Inventory inventory;
    // Keyed by device id, as used by setDeviceID and setFCMToken.
    private HashMap<String, DeviceData> deviceDataMap;

    private HashMap<String, AchievementData> achievements;   //Achievements

    private Array<Order> orders;
    private Array<UserGift> userGifts;

    // Epoch millis kept as a string and parsed by getLastUpdateTime; a new user already has it
    // stamped, because the constructor's createId goes through setId and setUpdated.
    private String lastUpdateTime = "0";

    //Not serialised
    private transient volatile boolean userUpdated;
    // Starts true on construction, and setUserUpdated sets it again for every stamped change made
    // outside a sync.
    private transient volatile boolean needToSync = true;
    private transient volatile boolean isSyncUpdate; //Did the last update come from a sync?
    // When set, isServerSide reports false even off the front end, which turns off referral gifts
    // and FCM token merging.
    private transient boolean forceClientSideFlag;

    private String referrer;

    private HashSet<String> reviewsLeft;
    private HashSet<String> invitedUserIds;

    private HighScoreTable highScoreTable;

    private UserLevels levels;

    // Epoch millis as a string, read and written only through the long getter and setter.
    private String showNextRatingDialogAt = "0";   //When to next show a rating dialog

    // Calling getClass() hands UserLevels the concrete subclass; createId runs after the
    // collections exist and leaves the user flagged updated.
    public User() {

        this.inventory = new Inventory();

        this.deviceDataMap = new HashMap<>();
        friendSyncTimes = new HashMap<>();
        facebookIdToId = new HashMap<>();

        orders = new Array<>();
        createId();
        userGifts = new Array<>();
        achievements = new HashMap<>();
        reviewsLeft = new HashSet<>();
        invitedUserIds = new HashSet<>();

        levels = new UserLevels(getClass());

    }

    // Keeps the later dateLastUsed of the two copies but does not count that as a change; only on
    // the server side does the result report whether the incoming FCM token replaced the stored
    // one.
    private boolean mergeDeviceData(DeviceData incomingDeviceData, DeviceData existingDeviceData) {
        long latestDate = ScribbleMath.max(incomingDeviceData.getDateLastUsed(), existingDeviceData.getDateLastUsed());
        if (existingDeviceData.getDateLastUsed() != latestDate) {
            existingDeviceData.setDateLastUsed(latestDate);
        }

        //Allow server to update the FCM token
        if (isServerSide()) {
            return existingDeviceData.setFCMToken(incomingDeviceData.getFcmToken());
        }
        return false;
    }

    public long getShowNextRatingDialogAt() {
        // Long.parseLong throws NumberFormatException if the stored string is not a number.
        return Long.parseLong(showNextRatingDialogAt);
    }

    public void setShowNextRatingDialogAt(long showNextRatingDialogAt) {
        this.showNextRatingDialogAt = Long.toString(showNextRatingDialogAt);
    }

    // When a Facebook id is mapped for the first time on the server and that id is in
    // invitedUserIds, the new user is credited as a referral gift sender; the mapping itself is
    // written only if isNewString reports a change.
    public void addFacebookIdToIdMapping(String facebookId, String userId) {
        String previousUserId = getFriendIdFromFacebookId(facebookId);
        if (previousUserId == null) {
            if (isServerSide()) {
                if (invitedUserIds.contains(facebookId)) {
                    Logger.log(TAG, "Adding gift in addFacebookIdToIdMapping");
                    addGift(new UserGift(UserGift.GIFT_GAME_REFERRAL, userId));
                }
            }
        }
        //return early so we don't set user updated if we don't need to
        if (!StringUtils.isNewString(previousUserId, userId)) {
            return;
        }

        facebookIdToId.put(facebookId, userId);
        setUpdated();
    }

    public void setForceClientSideFlag(boolean forceClientSideFlag) {
        this.forceClientSideFlag = forceClientSideFlag;
    }

    private boolean isServerSide() {
        // True only off the front end and when forceClientSideFlag is not set.
        return !GdxUtils.isFrontEnd() && !forceClientSideFlag;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        if (!StringUtils.isNewString(this.gender, gender))
            return;

        this.gender = gender;
        setUpdated();
    }

    private String facebookBusinessToken;

    public String getFacebookBusinessToken() {
        return facebookBusinessToken;
    }

    public void setFacebookBusinessToken(String facebookBusinessToken) {
        if (!StringUtils.isNewString(this.facebookBusinessToken, facebookBusinessToken))
            return;

        this.facebookBusinessToken = facebookBusinessToken;
        setUpdated();
    }


    public long getLastUpdateTime() {
        return Long.parseLong(lastUpdateTime);
    }

    public boolean isUserUpdated() {
        return userUpdated;
    }


    protected void setUserUpdated(boolean updated) {
        setUserUpdated(updated, true);
    }

    // The flag is OR-ed in, so passing false never clears it; only resetUpdated does. When
    // setLastUpdate is false, as for friend sync times, neither lastUpdateTime nor needToSync is
    // touched.
    private void setUserUpdated(boolean updated, boolean setLastUpdate) {
        if (!this.userUpdated && updated) {
            Logger.log(TAG, "User set to updated");
        }
        userUpdated |= updated;
        if (updated) {
            GdxUtils.requestRendering();
            if (setLastUpdate) {
                lastUpdateTime = Long.toString(System.currentTimeMillis());
                // Changes applied while isSyncUpdate is true still mark the user updated but do
                // not ask for another sync, so merged sync data is not pushed straight back.
                if (!this.isSyncUpdate)
                    needToSync = true;
            }
        }
    }

    public boolean doesNeedToSync() {
        return needToSync;
    }

    public void resetNeedToSync() {
        needToSync = false;
    }

    public String getId() {
        return id;
    }

    // merge calls this with the other copy's id, so a merged user takes on the incoming id
    // whenever stringsEqual reports a difference.
    public void setId(String id) {
        if (StringUtils.stringsEqual(this.id, id))
            return;
        this.id = id;
        setUpdated();
    }

    // Generates an id only when none is set, so an id already assigned is kept.
    private String createId() {
        if (StringUtils.isNullOrEmpty(this.id)) {
            setId(StringUtils.getUniqueId());
        }

        return id;

    }


    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        if (!StringUtils.isNewString(this.firstName, firstName))
            return;

        this.firstName = firstName;
        setUpdated();
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        if (!StringUtils.isNewString(this.surname, surname))
            return;

        this.surname = surname;
        setUpdated();
    }

    // A getter with side effects: if no screen name exists it stores a placeholder such as "Player
    // 457" (100 to 999 inclusive), calls zeroUpdateTime on that item and flags the user updated.
    public String getScreenName() {
        String screenName = inventory.getStringValue(SCREEN_NAME);
        if (StringUtils.isNullOrEmpty(screenName)) {
            screenName = "Player " + MathUtils.random(100, 999);
            inventory.addItem(SCREEN_NAME, screenName);
            inventory.zeroUpdateTime(SCREEN_NAME);
            setUpdated();
        }
        return screenName;
    }

    public void setScreenName(String screenName) {
        // The user is flagged only when the inventory reports that the value changed.
        setUserUpdated(inventory.addItem(SCREEN_NAME, screenName));
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        if (!StringUtils.isNewString(this.email, email))
            return;

        this.email = email;
        setUpdated();
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        if (!StringUtils.isNewString(this.facebookId, facebookId))
            return;

        this.facebookId = facebookId;
        setUpdated();
    }

    @SuppressWarnings("EqualsReplaceableByObjectsCall")
    @Override
    public boolean merge(User other) {
        if (other == null) {
            return false;
        }
        setId(other.getId());
        setFirstName(other.firstName);
        setSurname(other.surname);
        setEmail(other.email);
        setFacebookId(other.facebookId);
        setFacebookBusinessToken(other.facebookBusinessToken);
        // Inventory and level merges report their own changes, and only a true result flags the
        // user.
        setUserUpdated(inventory.merge(other.inventory));
        setUserUpdated(levels.merge(other.levels));
        mergeHighScoreTable(other);
        setGender(other.gender);
        setReferrer(other.referrer);
        mergeDeviceData(other.deviceDataMap);
        mergeGifts(other.userGifts);
        mergeFacebookIdToId(other.facebookIdToId);
        mergeOrders(other.orders);
        mergeAchievements(other.achievements);
        mergeReviewsLeft(other);
        updateInvitedUsers(other.invitedUserIds);
        return userUpdated;
    }

    // Goes through mergeGift, so a gift equal to one already held is folded into it instead of
    // being appended.
    public void addGift(UserGift gift) {
        mergeGift(gift);
    }

    private void mergeReviewsLeft(User other) {
        if (other.reviewsLeft == null) {
            return;
        }
        // HashSet.addAll returns true only if at least one new id was added, so an identical set
        // leaves the flag unchanged.
        setUserUpdated(reviewsLeft.addAll(other.reviewsLeft));
    }

    public boolean addReviewsLeft(String id) {
        boolean changed = reviewsLeft.add(id);
        setUserUpdated(changed);
        return changed;
    }

    public boolean isReviewLeft(String id) {
        return reviewsLeft.contains(id);
    }

    // The local table is created lazily, only when the other copy has one.
    private void mergeHighScoreTable(User other) {
        if (other.highScoreTable == null) {
            return;
        }
        if (highScoreTable == null) {
            highScoreTable = new HighScoreTable();
        }
        setUserUpdated(highScoreTable.merge(other.highScoreTable));
    }

    private void mergeDeviceData(HashMap<String, DeviceData> otherMap) {
        // Iterates a snapshot of the incoming map; entries not yet known are stored as the same
        // DeviceData objects the other user holds.
        HashMap<String, DeviceData> clonedMap = new HashMap<>(otherMap);

        for (Map.Entry<String, DeviceData> otherDeviceData : clonedMap.entrySet()) {
            String key = otherDeviceData.getKey();

            //If the entry already exists, merge it into the existing entry
            if (deviceDataMap.containsKey(key)) {
                setUserUpdated(mergeDeviceData(otherDeviceData.getValue(), deviceDataMap.get(key)));
            } else {
                deviceDataMap.put(key, otherDeviceData.getValue());
                setUpdated();
            }
        }
    }

    private void mergeGifts(Array<UserGift> otherGifts) {
        for (int i = 0; i < otherGifts.size; i++) {
            mergeGift(otherGifts.get(i));
        }
    }

    // Linear scan using UserGift.equals: referral gifts match on any shared sender, others on
    // orderCode. On the first match, status and both dates take the larger value and senders are
    // unioned. For example, an existing STATUS_CREATED gift merged with a STATUS_CONSUMED copy
    // becomes consumed. With no match the gift is appended.
    private void mergeGift(UserGift giftToMerge) {
        for (int i = 0; i < userGifts.size; i++) {
            UserGift existingUserGift = userGifts.get(i);
            if (giftToMerge.equals(existingUserGift)) {
                if (existingUserGift.status < giftToMerge.status) {
                    existingUserGift.status = giftToMerge.status;
                    setUpdated();
                }
                setUserUpdated(existingUserGift.senderSet.addAll(giftToMerge.senderSet));

                if (existingUserGift.getDateCreated() < giftToMerge.getDateCreated()) {
                    existingUserGift.setDateCreated(giftToMerge.getDateCreated());
                    setUpdated();
                }

                if (existingUserGift.getDateConsumed() < giftToMerge.getDateConsumed()) {
                    existingUserGift.setDateConsumed(giftToMerge.getDateConsumed());
                    setUpdated();
                }
                return;
            }
        }
        addGiftInternal(giftToMerge);
    }

    // Orders are matched by orderId; unknown ones are appended and known ones can only advance in
    // status.
    private void mergeOrders(Array<Order> otherOrders) {
        for (int i = 0; i < otherOrders.size; i++) {
            Order otherOrder = otherOrders.get(i);
            Order existingOrder = getOrder(otherOrder.orderId);
            if (existingOrder == null) {
                addOrder(otherOrder);
            } else {
                mergeOrder(existingOrder, otherOrder);
            }
        }
    }

    private void mergeOrder(Order existingOrder, Order otherOrder) {
        //Only allow orders to increase in status - otherwise an older copy could overwrite a newer one
        if (otherOrder.status.getValue() > existingOrder.status.getValue()) {
            existingOrder.status = otherOrder.status;
            setUpdated();
        }
    }

    // Each entry goes through updateAchievement, which flags the user itself; the snapshot keeps
    // the loop off the other user's live map.
    private void mergeAchievements(HashMap<String, AchievementData> otherAchievements) {
        HashMap<String, AchievementData> clonedMap = new HashMap<>(otherAchievements);
        boolean updatedAchievement = false;
        for (Map.Entry<String, AchievementData> otherAchievement : clonedMap.entrySet()) {
            String key = otherAchievement.getKey();
            updatedAchievement = updateAchievement(key, otherAchievement.getValue()) || updatedAchievement;
        }
    }

    // An existing entry is updated in place by AchievementData.updateAchievement and flags the
    // user only if that reports a change; an unknown key stores the incoming object and always
    // counts as a change.
    public boolean updateAchievement(String key, AchievementData otherAchievementData) {
        boolean updated;
        if (achievements.containsKey(key)) {
            AchievementData achievementData = achievements.get(key);
            updated = achievementData.updateAchievement(otherAchievementData);

            achievements.put(key, achievementData);

        } else {
            achievements.put(key, otherAchievementData);
            updated = true;
        }
        if (updated)
            setUpdated();

        return updated;
    }

    public HashMap<String, AchievementData> getAchievements() {
        return achievements;
    }

    private void mergeFacebookIdToId(HashMap<String, String> otherFacebookMap) {
        // Reusing addFacebookIdToIdMapping means server-side merges can also create referral gifts
        // for invited ids.
        HashMap<String, String> cloneMap = new HashMap<>(otherFacebookMap);
        for (Map.Entry<String, String> facebookIdEntry : cloneMap.entrySet()) {
            addFacebookIdToIdMapping(facebookIdEntry.getKey(), facebookIdEntry.getValue());
        }
    }

    // Calls with a null or empty level id are ignored.
    public void levelAttempted(ObjectMap<String, Object> data, String levelID, int score, int achievedGoals, boolean wasCompleted) {
        if (StringUtils.isNullOrEmpty(levelID))
            return;

        setUserUpdated(levels.levelAttempted(data, levelID, score, achievedGoals, wasCompleted));
    }

    public void setUpdated() {
        setUserUpdated(true);
    }


    // Clears only userUpdated; needToSync has its own reset.
    public void resetUpdated() {
        userUpdated = false;
    }

    public UserLevel getLevelProgress(String levelID) {
        return levels.getLevelProgress(levelID);
    }

    public HashMap<String, Long> getFriendSyncTimes() {
        return friendSyncTimes;
    }

    // Replaces the whole map and flags the user updated without stamping lastUpdateTime or
    // needToSync.
    public void setFriendSyncTimes(HashMap<String, Long> friendSyncTimes) {
        this.friendSyncTimes = friendSyncTimes;
        setUserUpdated(true, false);
    }

    public void setParentClass(Class<? extends User> parentClass) {
        levels.setParentClass(parentClass);
    }

    public void addFriend(String friendID) {
        if (friendSyncTimes.containsKey(friendID))
            return;

        // A new friend starts with a sync time of 0, earlier than any real timestamp, until
        // setFriendSyncTime records one.
        friendSyncTimes.put(friendID, 0l);
        setUserUpdated(true, false);
    }


    public String getFriendIdFromFacebookId(String facebookId) {
        return facebookIdToId.get(facebookId);
    }

    public Collection<String> getFriendIds() {
        return facebookIdToId.values();
    }


    public Collection<String> getFriendFacebookIds() {
        return facebookIdToId.keySet();
    }

    public int getInventoryItemCount(String key) {
        return inventory.getItemCount(key);
    }

    public String getInventoryItemString(String key) {
        return inventory.getStringValue(key);
    }

    public float getInventoryItemFloat(String key, float defaultValue) {
        return inventory.getFloatValue(key, defaultValue);
    }

    public int getInventoryItemInt(String key, int defaultValue) {
        // The float is truncated toward zero, so a stored 3.9 reads as 3.
        return (int) inventory.getFloatValue(key, defaultValue);
    }


    public void setInventoryItem(String key, String value) {
        setUserUpdated(inventory.addItem(key, value));
    }

    public void setInventoryItem(String key, int value) {
        setUserUpdated(inventory.addItem(key, Integer.toString(value)));
    }

    public void setInventoryItem(String key, float value, InventoryItem.MergeType mergeType) {
        setUserUpdated(inventory.addItem(key, value, mergeType));
    }

    // A count of zero is ignored; any other count flags the user whether or not the inventory
    // reported a change.
    public void addInventoryItem(String key, int count) {
        if (count == 0)
            return;
        inventory.addItem(key, count);
        setUpdated();
    }

    public void removeInventoryItem(String key, int count) {
        if (count == 0)
            return;
        inventory.removeItem(key, count);
        setUpdated();
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        // The referrer is written once: only while none is stored, only with a non-empty value,
        // and never the user's own id.
        if (StringUtils.isNullOrEmpty(this.referrer) && !StringUtils.isNullOrEmpty(referrer) && !StringUtils.stringsEqual(referrer, getId())) {
            this.referrer = referrer;
            setUpdated();
        }
    }


    public Array<UserGift> getUserGifts() {
        return userGifts;
    }


    private void addGiftInternal(UserGift gift) {
        this.userGifts.add(gift);
        setUpdated();
    }

    public void setIsSyncUpdate(boolean isSyncUpdate) {
        this.isSyncUpdate = isSyncUpdate;
    }

    public boolean isSyncUpdate() {
        return isSyncUpdate;
    }

    public void setSyncUpdate(boolean syncUpdate) {
        isSyncUpdate = syncUpdate;
    }

    public void addOrder(Order order) {
        // Orders are deduplicated by orderId, so adding one with an existing id does nothing.
        if (getOrder(order.orderId) != null) {
            return;
        }
        orders.add(order);
        setUpdated();
    }

    public Order getOrder(String orderId) {
        for (int i = 0; i < orders.size; i++) {
            Order order = orders.get(i);
            if (StringUtils.stringsEqual(orderId, order.orderId)) {
                return order;
            }
        }
        return null;
    }

    public Array.ArrayIterable<Order> orders() {
        // The false argument disallows removal through the iterator, so callers can walk the
        // orders but not delete them that way.
        return new Array.ArrayIterable<>(this.orders, false);
    }

    public void consumeOrder(String orderId) {
        Order order = getOrder(orderId);
        // Only the CREATED to PROCESSED step is applied; orders in any other status are left as
        // they are.
        if (order.status == OrderStatus.CREATED) {
            order.status = OrderStatus.PROCESSED;
            setUpdated();
        }
    }

    public HashMap<String, DeviceData> getDeviceDataMap() {
        return deviceDataMap;
    }


    private String deviceId;

    // A known device only has update() called on it; an unknown one gets a new DeviceData tagged
    // with this user's game id. In both cases the id becomes the current deviceId.
    public void setDeviceID(String deviceId, String registrationId) {
        if (this.deviceDataMap.containsKey(deviceId)) {
            deviceDataMap.get(deviceId).update();
        } else {
            DeviceData deviceData = new DeviceData(deviceId, registrationId, getGameId().toString());

            deviceDataMap.put(deviceId, deviceData);
        }
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    // Sums highScore times achievedGoals over completed levels whose id contains levelFilter, or
    // over all levels when the filter is null. For example, a completed level with high score 120
    // and 3 goals adds 360.
    public int calculateGameScore(String levelFilter) {
        int score = 0;
        for (UserLevel userLevel : this.levels.getLevels()) {
            if (userLevel == null) continue;
            if (levelFilter != null) {
                if (!userLevel.getLevelId().contains(levelFilter))
                    continue;
            }
            UserLevel levelProgress = getLevelProgress(userLevel.getLevelId());
            if (levelProgress != null && levelProgress.isCompleted()) {
                score += levelProgress.getHighScore() * levelProgress.getAchievedGoals();
            }
        }
        return score;
    }

    public void addHighScore(String userId, String userName, String group, int score, String optionalInfo) {
        if (highScoreTable == null) {
            highScoreTable = new HighScoreTable();
        }
        setUserUpdated(highScoreTable.addHighScore(new HighScoreEntry(userId, userName, group, score, optionalInfo)));
    }

    public Array<HighScoreEntry> getHighScores() {
        // Null, not an empty array, when no score has been added or merged yet.
        return highScoreTable == null ? null : highScoreTable.getScores();
    }

    public HashSet<String> getInvitedUserIds() {
        return invitedUserIds;
    }

    public void updateInvitedUsers(HashSet<String> set) {
        if (invitedUserIds == null) {
            return;
        }
        setUserUpdated(invitedUserIds.addAll(set));
    }

    public abstract GameId getGameId();

    public boolean shouldSyncUser() {    //returns whether the system should attempt to sync the user to the cloud
        return true;
    }

    // Stamps the current time for the friend, creating the entry if needed, without touching
    // lastUpdateTime or needToSync.
    public void setFriendSyncTime(String userId) {
        friendSyncTimes.put(userId, TimeUtils.millis());
        setUserUpdated(true, false);
    }


    // Compares against the stored value, or 0 when there is none. With 5 stored, a value of 7 is
    // written with the LARGEST merge type and returns true, while 3 returns false.
    public boolean setInventoryItemIfBigger(String key, float value) {
        float existingValue = getInventoryItemFloat(key, 0);
        if (value > existingValue) {
            setInventoryItem(key, value, InventoryItem.MergeType.LARGEST);
            setUpdated();
            return true;
        }
        return false;
    }

    public void setFCMToken(String deviceId, String fcmToken) {
        // Empty tokens and unknown device ids are ignored, and the user is flagged only if
        // DeviceData reports a change.
        if (StringUtils.isNullOrEmpty(fcmToken))
            return;

        DeviceData deviceData = this.deviceDataMap.get(deviceId);
        if (deviceData != null) {
            setUserUpdated(deviceData.setFCMToken(fcmToken));
        }
    }
}
