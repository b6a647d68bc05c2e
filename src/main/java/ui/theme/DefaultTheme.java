/*
 * Concrete theme with every value inherited from BaseTheme, used by the fallback provider.
 */
package ui.theme;

class DefaultTheme extends BaseTheme {
}
