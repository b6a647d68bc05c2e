package app.album;

import prefs.ViewPreferences;

/**
 * 照片浏览模式
 */
public class ViewModeConfig {

    private static ViewModeConfig instance;
    private int gridMode;
    private int columnCount;

    /**
     * Both values are read from ViewPreferences once, on the first getInstance. The setters change
     * only the in-memory values.
     */
    private ViewModeConfig() {
        this.gridMode = ViewPreferences.getInstance().getGridMode();
        this.columnCount = ViewPreferences.getInstance().getColumnCount();
    }

    public static ViewModeConfig getInstance() {
        if (instance == null) {
            instance = new ViewModeConfig();
        }
        return instance;
    }

    /*获取列数*/
    public int getColumnCount() {
        return columnCount;
    }

    //是mode3
    public boolean isModeThree() {
        return this.gridMode == 3;
    }

    //不是mode3
    public boolean isNotModeThree() {
        // Exact negation of isModeThree, so 0 and any unknown mode count as not mode 3.
        return this.gridMode != 3;
    }

    //是mode2
    public boolean isModeTwo() {
        return this.gridMode == 2;
    }

    //是mode1
    public boolean isModeOne() {
        return this.gridMode == 1;
    }

    //设置GridMode
    public void setGridMode(int newMode) {
        this.gridMode = newMode;
    }

    //设置列数
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
