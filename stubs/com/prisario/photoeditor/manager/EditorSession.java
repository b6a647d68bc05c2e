/* Stand-in for the photo-editor module's launch state. */
package com.prisario.photoeditor.manager;

import com.prisario.photoeditor.manager.params.BaseParams;

/**
 * The settings of the editor screen being opened. Listeners cannot travel in an intent, so the
 * launcher keeps them here for the screen.
 */
public class EditorSession {
    private static BaseParams<?> current;

    private EditorSession() {
    }

    public static void setCurrent(BaseParams<?> params) {
        current = params;
    }

    public static BaseParams<?> getCurrent() {
        return current;
    }
}
