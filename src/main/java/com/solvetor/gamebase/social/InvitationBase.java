/*
 * Declares the invitation hooks an implementation supplies, including the referrer id lookup.
 */
package com.solvetor.gamebase.social;

public interface InvitationBase {
    void getInvitation();
    void onInviteClicked();

    String getReferrerId();
}
