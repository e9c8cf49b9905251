/*
 * An empty message type that declares no fields or methods.
 */
package com.beltadex.ant.ui.chat;

public class TypingStateMessage {
}
