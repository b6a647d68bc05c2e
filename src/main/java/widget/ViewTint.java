package widget;


public class ViewTint {
}
