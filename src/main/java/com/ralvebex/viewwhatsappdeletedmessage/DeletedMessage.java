/*
 * Immutable record of one captured notification: source package, sender, text and a formatted
 * capture time, which the service stores as a JSON list.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

class DeletedMessage {
    public final String text;
    public final String sender;
    public final String packageName;
    public final String time;

    public DeletedMessage(final String packageName, final String sender, final String text, final String time) {
        this.packageName = packageName;
        this.sender = sender;
        this.text = text;
        this.time = time;
    }
}
