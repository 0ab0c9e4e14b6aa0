/*
 * Gives each screen's view name a constant to use in place of a direct R.id lookup, and each field
 * is just the id of one view in the app's R class. Most names match their id's name, but some
 * point at a differently named id, and some pairs share one id: llErrorRecent with
 * layoutEmptyDeviceList, ll_parent with layoutDeviceList, tv_deviceName with txtDeviceName. A
 * shared id finds the same view through either name, and code that compares ids cannot tell those
 * names apart.
 */
package ids;

import com.samsung.smart.remotecontrol.cast.R;

/**
 * Ids of the views the screens look up by name. Names that stand for the same view in another
 * role point at that view's id.
 */
public final class ViewIds {
    public static final int animationView = R.id.animationView;
    public static final int btnBlue = R.id.btnBlue;
    public static final int btnChList = R.id.btnChList;
    public static final int btnFirstPage = R.id.btnFirstPage;
    public static final int btnGreen = R.id.btnGreen;
    public static final int btnGuide = R.id.btnGuide;
    public static final int btnHome = R.id.btnHome;
    public static final int btnInfo = R.id.btnInfo;
    public static final int btnKeyboard = R.id.btnKeyboard;
    public static final int btnNext = R.id.btnNext;
    public static final int btnOtherHide = R.id.btnOtherHide;
    public static final int btnOtherShow = R.id.btnOtherShow;
    public static final int btnPause = R.id.btnPause;
    public static final int btnPlay = R.id.btnPlay;
    public static final int btnPrev = R.id.btnPrev;
    public static final int btnRed = R.id.btnRed;
    public static final int btnStop = R.id.btnStop;
    public static final int btnVolMinus1 = R.id.btnVolMinus1;
    public static final int btnVolMute1 = R.id.btnVolMute1;
    public static final int btnVolPlus1 = R.id.btnVolPlus1;
    public static final int btnYellow = R.id.btnYellow;
    public static final int contentFrame = R.id.contentFrame;
    public static final int dashGrid = R.id.dashGrid;
    public static final int dotsIndicator = R.id.dotsIndicator;
    public static final int dpadDown = R.id.dpadDown;
    public static final int dpadLeft = R.id.dpadLeft;
    public static final int dpadOk = R.id.dpadOk;
    public static final int dpadRight = R.id.dpadRight;
    public static final int dpadUp = R.id.dpadUp;
    public static final int fabAddDevice = R.id.fabAddDevice;
    /**
     * fabRefresh is the view laid out as refreshFloatBtn, so a search of the layouts for a
     * fabRefresh id finds nothing.
     */
    public static final int fabRefresh = R.id.refreshFloatBtn;
    // The number keys: the click handler tells digits apart by the btnDPad ids.
    public static final int imgKey1 = R.id.btnDPad1;
    public static final int imgKey2 = R.id.btnDPad2;
    public static final int imgKey3 = R.id.btnDPad3;
    public static final int imgKey4 = R.id.btnDPad4;
    public static final int imgKey5 = R.id.btnDPad5;
    public static final int imgKey6 = R.id.btnDPad6;
    public static final int imgKey7 = R.id.btnDPad7;
    public static final int imgKey8 = R.id.btnDPad8;
    public static final int imgKey9 = R.id.btnDPad9;
    /**
     * imgKey10 points at btnDPad0, so the tenth key in this run is the zero digit; imgKey11 and
     * imgKeyExtra keep ids under their own names.
     */
    public static final int imgKey10 = R.id.btnDPad0;
    public static final int imgKey11 = R.id.imgKey11;
    public static final int imgKeyExtra = R.id.imgKeyExtra;
    public static final int imgPowerOff = R.id.imgPowerOff;
    public static final int imgPowerOn = R.id.imgPowerOn;
    public static final int layoutDeviceList = R.id.layoutDeviceList;
    public static final int layoutEmptyDeviceList = R.id.layoutEmptyDeviceList;
    /**
     * layoutNoDeviceFound is the view laid out as linearNoDevicesFound.
     */
    public static final int layoutNoDeviceFound = R.id.linearNoDevicesFound;
    public static final int layoutOther = R.id.layoutOther;
    public static final int layoutRemote = R.id.layoutRemote;
    /**
     * Same id as layoutEmptyDeviceList above, so both names find one view, and showing or hiding
     * it through either changes what the other name sees.
     */
    public static final int llErrorRecent = R.id.layoutEmptyDeviceList;
    /**
     * Same id as layoutDeviceList, so ll_parent finds the device-list layout itself.
     */
    public static final int ll_parent = R.id.layoutDeviceList;
    public static final int mirrorLayout = R.id.mirrorLayout;
    public static final int myTemplate = R.id.myTemplate;
    public static final int myTemplateTV = R.id.myTemplateTV;
    public static final int nativeTemplateView = R.id.nativeTemplateView;
    public static final int permissionButton = R.id.permissionButton;
    /**
     * The discovered-devices list is the view with the plain recyclerView id, while the saved list
     * on the next line has its own rvSavedDevices id.
     */
    public static final int rvDiscoveredDevices = R.id.recyclerView;
    public static final int rvSavedDevices = R.id.rvSavedDevices;
    public static final int shimmerAndroid = R.id.shimmerAndroid;
    public static final int shimmerLayout = R.id.shimmerLayout;
    public static final int tabLayout = R.id.tabLayout;
    public static final int trackpadImage = R.id.trackpadImage;
    /**
     * Same id as txtDeviceName below, so both names return one TextView and text set through one
     * shows through the other.
     */
    public static final int tv_deviceName = R.id.txtDeviceName;
    public static final int tv_titleRecent = R.id.tv_titleRecent;
    public static final int txtBack = R.id.txtBack;
    public static final int txtDeviceName = R.id.txtDeviceName;
    public static final int txtEditDevice = R.id.txtEditDevice;
    public static final int txtFreeAccessTime = R.id.txtFreeAccessTime;
    public static final int viewPager = R.id.viewPager;
    public static final int volumeText = R.id.volumeText;
}
