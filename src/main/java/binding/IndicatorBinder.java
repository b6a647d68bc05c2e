package binding;


public class IndicatorBinder {
}
