/*
 * Each getter hands out the ConfigFile for one editor feature, and callers read its asset path,
 * local path and URLs.
 */
package story;

/**
 * Where the editor finds its configuration files (test: the test server's copies).
 */
public interface StoryConfigSource {

    ConfigFile getCollageConfig();

    ConfigFile getColorsConfig();

    ConfigFile getLocalStickerConfig();

    ConfigFile getFreestyleConfig();

    ConfigFile getMosaicConfig();

    /**
     * The getters that take a boolean choose by it between the test copies and the normal ones.
     */
    ConfigFile getFrameConfig(boolean test);

    ConfigFile getBackgroundConfig(boolean test);

    ConfigFile getTemplateConfig(boolean test);

    ConfigFile getCutoutBackgroundConfig();

    ConfigFile getMirrorConfig();

    ConfigFile getDecorateConfig(boolean test);

    ConfigFile getFontConfig(boolean test);

    ConfigFile getDrawConfig();

    ConfigFile getFitBorderConfig();

    ConfigFile getStickerConfig(boolean test);
}
