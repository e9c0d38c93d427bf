package com.galtanix.lntotext.data;

import android.content.Context;

/**
 * Chat names by chat id, from the chats table.
 */
public class ChatFilterStore extends ChatLookup {
	private static ChatFilterStore instance;

	public synchronized static ChatFilterStore getInstance(Context cxt) {
		if (instance == null) instance = new ChatFilterStore(cxt);
		return instance;
	}

	private ChatFilterStore(Context cxt) {
		super(cxt);
	}

	public String getChatName(long cid) {
		return lookup(cid, "chats", "name", "_id=?", null);
	}
}
