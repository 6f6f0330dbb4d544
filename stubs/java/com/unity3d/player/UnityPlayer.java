/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: UnitySendMessage, by which the
 * Android side calls a method of a game object. Here each message is printed and kept in
 * {@link #messages}, so a run or a test can read what the game would have got.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** One message sent to the game. */
    public static class Message {
        public final String object;
        public final String method;
        public final String message;

        Message(String object, String method, String message) {
            this.object = object;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return object + "." + method + "(\"" + message + "\")";
        }
    }

    /** The messages sent so far, oldest first. */
    public static final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

    public static void UnitySendMessage(String object, String method, String message) {
        Message sent = new Message(object, method, message);
        messages.add(sent);
        System.out.println("[UnitySendMessage] " + sent);
    }
}
