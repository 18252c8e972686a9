// Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3.x: a Facebook user as the
// Graph API describes one.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getUsername();
}
