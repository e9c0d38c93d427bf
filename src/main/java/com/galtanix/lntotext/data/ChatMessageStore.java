package com.galtanix.lntotext.data;

import android.content.Context;

/**
 * The newest message of each chat, by timestamp then _id.
 */
public class ChatMessageStore extends ChatLookup {
	private static ChatMessageStore instance;

	public synchronized static ChatMessageStore getInstance(Context cxt) {
		if (instance == null) instance = new ChatMessageStore(cxt);
		return instance;
	}

	private ChatMessageStore(Context cxt) {
		super(cxt);
	}

	public String getLastMessage(long cid) {
		return lookup(cid, "messages", "data", "thread=?", "timestamp DESC, _id DESC");
	}
}
