/* Stand-in for the photo-editor module's poster settings. */
package com.prisario.photoeditor.manager.params;

/**
 * Settings of the poster editor (a template the user fills with pictures).
 */
public class PosterParams extends BaseParams<PosterParams> {
}
