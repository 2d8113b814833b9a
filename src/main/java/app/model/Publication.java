package app.model;

/**
 * One dictionary search hit (a dictionary_search row): a topic with its definition, version and
 * language.
 */
public final class Publication {
    public String id;
    public String topic;
    public String definition;
    public long versionId;
    public float score;
    public String languageCode;
    public String languageDirection;
}
