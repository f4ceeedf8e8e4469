/*
 * Receives the successfully invited uids from the game server, or a failure signal that carries no
 * detail.
 */
package com.garmevik.facebook.appinvite;

import java.util.List;

public interface GetInvitedFriendsCallback {
    void OnSuccess(List<String> uids);
    void onFailure();
}
