/*
 * Tells the story editor where each of its config files lives. Fixed configs are a single relative
 * name under gallerystory/. Downloadable ones (frame, background, template, decorate, font,
 * sticker) get six strings: the relative name, that name under the remote root and its download
 * address, then the same three for a matching version file. The test flag switches both the remote
 * root folder and the download host.
 */
package app.album;

import story.ConfigFile;
import story.StoryConfigSource;

import util.FileUtils;

/**
 * Story编辑器配置文件地址
 */
public class StoryConfigUrls implements StoryConfigSource {

    @Override
    public ConfigFile getCollageConfig() {
        return new ConfigFile("gallerystory/collage.json");
    }

    @Override
    public ConfigFile getColorsConfig() {
        return new ConfigFile("gallerystory/colors.xml");
    }

    @Override
    public ConfigFile getLocalStickerConfig() {
        return new ConfigFile("gallerystory/local_sticker_new.json");
    }

    @Override
    public ConfigFile getFreestyleConfig() {
        return new ConfigFile("gallerystory/freestyle.json");
    }

    @Override
    public ConfigFile getMosaicConfig() {
        return new ConfigFile("gallerystory/mosaic.xml");
    }

    @Override
    public ConfigFile getFrameConfig(boolean test) {
        // Spelled out step by step, but it gives the same layout as the one-line downloadable
        // configs. For example, with test false the download address is the release base plus
        // story/config/frame_editor.json.
        String remoteRoot = getRemoteRoot(test);
        String remotePath = remoteRoot + "gallerystory/frame_editor.json";
        String resourceBaseUrl = getResourceBaseUrl(test);
        String configFilePath = getConfigPath() + "frame_editor.json";
        String resourceUrl = resourceBaseUrl + configFilePath;
        // The version file follows the same three-part pattern, using frame_version_editor.json.
        String remoteVersionPath = getRemoteRoot(test) + "gallerystory/frame_version_editor.json";
        String versionUrl = getResourceBaseUrl(test) + getConfigPath() + "frame_version_editor.json";
        return new ConfigFile("gallerystory/frame_editor.json", remotePath, resourceUrl, "gallerystory/frame_version_editor.json", remoteVersionPath, versionUrl);
    }

    @Override
    public ConfigFile getBackgroundConfig(boolean test) {
        // Same six-string layout as getFrameConfig, for bg_editor.json and bg_version_editor.json.
        return new ConfigFile("gallerystory/bg_editor.json", getRemoteRoot(test) + "gallerystory/bg_editor.json", getResourceBaseUrl(test) + getConfigPath() + "bg_editor.json", "gallerystory/bg_version_editor.json",
                getRemoteRoot(test) + "gallerystory/bg_version_editor.json", getResourceBaseUrl(test) + getConfigPath() + "bg_version_editor.json");
    }

    @Override
    public ConfigFile getTemplateConfig(boolean test) {
        // Template data uses template_new_editor.json and its version file in the same layout.
        return new ConfigFile("gallerystory/template_new_editor.json", getRemoteRoot(test) + "gallerystory/template_new_editor.json", getResourceBaseUrl(test) + getConfigPath() + "template_new_editor.json", "gallerystory/template_new_version_editor.json",
                getRemoteRoot(test) + "gallerystory/template_new_version_editor.json", getResourceBaseUrl(test) + getConfigPath() + "template_new_version_editor.json");
    }

    @Override
    public ConfigFile getCutoutBackgroundConfig() {
        return new ConfigFile("gallerystory/cutout_bg.xml");
    }

    @Override
    public ConfigFile getMirrorConfig() {
        return new ConfigFile("gallerystory/mirror.xml");
    }

    @Override
    public ConfigFile getDecorateConfig(boolean test) {
        // Here the version file is decorate_version.json, with the suffix after the whole name
        // instead of the editor naming pattern.
        return new ConfigFile("gallerystory/decorate.json", getRemoteRoot(test) + "gallerystory/decorate.json", getResourceBaseUrl(test) + getConfigPath() + "decorate.json", "gallerystory/decorate_version.json", getRemoteRoot(test) + "gallerystory/decorate_version.json",
                getResourceBaseUrl(test) + getConfigPath() + "decorate_version.json");
    }

    @Override
    public ConfigFile getFontConfig(boolean test) {
        return new ConfigFile("gallerystory/font_editor.json", getRemoteRoot(test) + "gallerystory/font_editor.json", getResourceBaseUrl(test) + getConfigPath() + "font_editor.json", "gallerystory/font_version_editor.json",
                getRemoteRoot(test) + "gallerystory/font_version_editor.json", getResourceBaseUrl(test) + getConfigPath() + "font_version_editor.json");
    }

    @Override
    public ConfigFile getDrawConfig() {
        return new ConfigFile("gallerystory/draw.xml");
    }

    @Override
    public ConfigFile getFitBorderConfig() {
        return new ConfigFile("gallerystory/fit_border.xml");
    }

    @Override
    public ConfigFile getStickerConfig(boolean test) {
        // Builds the same layout as getFrameConfig, for the sticker files.
        String remoteRoot = getRemoteRoot(test);
        String remotePath = remoteRoot + "gallerystory/sticker_editor.json";
        String resourceBaseUrl = getResourceBaseUrl(test);
        String configFilePath = getConfigPath() + "sticker_editor.json";
        String resourceUrl = resourceBaseUrl + configFilePath;
        String versionRemoteRoot = getRemoteRoot(test);
        String remoteVersionPath = versionRemoteRoot + "gallerystory/sticker_version_editor.json";
        String versionResourceBaseUrl = getResourceBaseUrl(test);
        String versionConfigFilePath = getConfigPath() + "sticker_version_editor.json";
        String versionUrl = versionResourceBaseUrl + versionConfigFilePath;
        return new ConfigFile("gallerystory/sticker_editor.json", remotePath, resourceUrl, "gallerystory/sticker_version_editor.json", remoteVersionPath, versionUrl);
    }

    // --- Helper methods ---

    protected String getRemoteRoot(boolean test) {
        // The app's root path, with a test/ folder added only when test is true. For example, the
        // font config then lands at root + test/gallerystory/font_editor.json.
        return FileUtils.getRootPath().concat(test ? "test/" : "");
    }

    protected String getConfigPath() {
        // Folder under the download base that holds every downloadable config; the main and
        // version files both use it.
        return "story/config/";
    }

    protected String getResourceBaseUrl(boolean test) {
        // test selects the first address and otherwise the second; the fixed configs use neither.
        return test ? "http://203.0.113.10:8092/file/galleryres/" : "https://resources.example/";
    }
}
