package unnamed;

import org.junit.Test;

/** The story's last step (StoryIT.theLastAreasElitesEndTheStory), on a phone of its own: no save. */
public class StoryEndIT {
    @Test
    public void theLastAreasElitesEndTheStory() throws Exception {
        // This runs in its own class so that the phone starts without the autosave that
        // eachAreasElitesMoveTheStoryOnPastTheGate writes.
        new StoryIT().theLastAreasElitesEndTheStory();
    }
}
