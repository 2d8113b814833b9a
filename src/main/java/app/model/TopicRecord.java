/*
 * Plain holder for one topic's id, two names and selected flag.
 */
package app.model;

public final class TopicRecord
{
	public long id;
	public String nameNative;
	public String name;
	public boolean selected;
}
