/*
 * A serializable template item with position, hierarchy and text fields. setPrompt stores a prompt
 * and pulls out one {{...}} placeholder if it finds one.
 */
package app.model;

import java.io.Serializable;

public final class TemplateItem implements Serializable {
    public int count = 1;
    public int flags = 0;
    public int level;
    public int order = 1;
    public String kind;
    public String placeholder = "";
    public String prompt = "";
    public String textOne = "";
    public String textTwo = "";
    public long endPos;
    public long itemId;
    public long parentId;
    public long sequence;
    public long startPos;

    public final void setPrompt(String promptVal) {
        // Split a {{placeholder}} out of the prompt
        prompt = promptVal;
        // Worked example: "Name {{first}} please" yields placeholder "first" and prompt "Name
        // please". trim removes only leading and trailing spaces, so the inner double space
        // remains. Without both markers, prompt is stored unchanged and placeholder keeps its
        // previous value.
        if (promptVal.contains("{{") && promptVal.contains("}}")) {
            String placeholderVal = promptVal.substring(promptVal.indexOf("{{"), promptVal.indexOf("}}") + 2);
            placeholder = placeholderVal;
            // Every occurrence of the exact placeholder text is removed from the prompt, not just
            // the first one.
            promptVal = promptVal.replace(placeholderVal, "");
            promptVal = promptVal.trim();
            placeholderVal = placeholderVal.replace("{{", "");
            placeholderVal = placeholderVal.replace("}}", "");
            placeholder = placeholderVal;
            prompt = promptVal;
        }
    }
}
