package app.model;

/**
 * Plain holder for one topic: id, path, display name and a selection flag.
 */
public final class TopicRecord
{
	public long _id;
	public String _path;
	public String _name;
	public boolean _selected;
}
