package app.model;

/**
 * Posted when the setting that marks SD-card albums changed.
 */
public class SdLogoChangeEvent {
}
