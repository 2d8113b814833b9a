package app.topics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One entry of the topics folder tree: a folder or a file, named as on disk.
 */
public final class TopicNode {
    public final File file;

    public TopicNode(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    // Sorted by name; a file has no children.
    public ArrayList<TopicNode> getChildren() {
        ArrayList<TopicNode> children = new ArrayList<>();
        File[] files = file.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File child : files) children.add(new TopicNode(child));
        }
        return children;
    }
}
