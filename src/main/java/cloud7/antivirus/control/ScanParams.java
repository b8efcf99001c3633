package cloud7.antivirus.control;

/**
 * Holds a scan's name, title, count and flag. Only count can be read back, and it starts at 0.
 */
public class ScanParams {
    private String name;
    private String title;
    private int count = 0;
    private boolean flag;

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
