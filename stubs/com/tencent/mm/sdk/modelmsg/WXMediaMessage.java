// Stand-in for the WeChat SDK's WXMediaMessage: a message to share (title, description,
// thumbnail bytes and its content object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/** The content of a message, e.g. a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
