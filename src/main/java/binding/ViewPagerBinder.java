package binding;


public class ViewPagerBinder {
}
