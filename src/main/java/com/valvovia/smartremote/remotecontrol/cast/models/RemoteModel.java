/*
 * Holds one set of settings as plain strings, booleans and a single int, and lets Android pass
 * that set between components through a Parcel. Callers fill it with the no-argument constructor
 * and setters, or rebuild it from a Parcel through CREATOR, then read it back with getters.
 * writeToParcel and the Parcel constructor must handle the same 31 values in the same order: 17
 * strings, 8 booleans stored as bytes, the int, then 5 more strings. That order is not the order
 * the fields are declared in.
 */
package com.valvovia.smartremote.remotecontrol.cast.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteModel implements Parcelable {
    /**
     * The nested Companion class has no members, so this field carries no data and plays no part
     * in parceling.
     */
    public static final Companion Companion = new Companion();
    /**
     * Android looks up this public static field by the name CREATOR when it rebuilds a RemoteModel
     * from a Parcel, so renaming it or making it non-static breaks unparceling.
     */
    public static final Creator<RemoteModel> CREATOR = new Creator<RemoteModel>() {

        @Override
        public RemoteModel createFromParcel(Parcel parcel) {
            // Hands the whole job to the protected Parcel constructor, so any change to the read
            // order belongs there.
            return new RemoteModel(parcel);
        }

        @Override
        public RemoteModel[] newArray(int i) {
            // Returns an array of i null slots, which Android fills when it unparcels arrays of
            // this type.
            return new RemoteModel[i];
        }
    };

    /**
     * Every String field starts as null. A null round-trips through writeString and readString as
     * null, so getters can return null both before and after parceling.
     */
    private String privacyPolicy;
    private String adAppId;
    private String adBannerAdId1;
    private String adBannerAdId2;
    private String adInterstitialAdId1;
    private String adInterstitialAdId2;
    private String adRewardAdId1;
    private String adRewardAdId2;
    private String adAppOpenAdId1;
    private String adAppOpenAdId2;
    private String adNativeAdId1;
    private String adNativeAdId2;
    /**
     * Each of these flags is parceled as one byte, 1 for true and 0 for false.
     */
    private boolean versionCheck;
    private boolean versionForceUpdate;
    private boolean appSuspend;
    private String externalPrimaryAPI;
    private String versionName;
    /**
     * The only int field. It defaults to 0 and is parceled with writeInt, after all eight flag
     * bytes.
     */
    private int versionCode;
    private String versionUpdateMsg;
    private String versionDownloadUrl;
    private String versionUpdateMsgImage;
    private String externalThirdAPI;
    private String bannerCustom;
    private String interstitialCustom;
    private String nativeCustom;
    private String openAdCustom;
    /**
     * These five flags sit among the eight bytes, but in a different order from their
     * declarations: banner, interstitial, reward, native, then open-ad.
     */
    private boolean bannerStatus;
    private boolean interstitialStatus;
    private boolean openAdStatus;
    private boolean nativeStatus;
    private boolean rewardStatus;

    /**
     * Leaves every string null, every flag false and versionCode 0 until the setters run.
     */
    public RemoteModel() {
    }

    /**
     * Reads values strictly in the order writeToParcel wrote them. Moving, adding or removing one
     * read here without the same change there shifts every later value into the wrong field.
     */
    protected RemoteModel(Parcel parcel) {
        this.privacyPolicy = parcel.readString();
        this.adAppId = parcel.readString();
        this.adBannerAdId1 = parcel.readString();
        this.adBannerAdId2 = parcel.readString();
        this.adInterstitialAdId1 = parcel.readString();
        this.adInterstitialAdId2 = parcel.readString();
        this.adRewardAdId1 = parcel.readString();
        this.adRewardAdId2 = parcel.readString();
        this.adAppOpenAdId1 = parcel.readString();
        this.adAppOpenAdId2 = parcel.readString();
        this.adNativeAdId1 = parcel.readString();
        this.adNativeAdId2 = parcel.readString();
        this.externalPrimaryAPI = parcel.readString();
        this.versionName = parcel.readString();
        this.versionDownloadUrl = parcel.readString();
        this.versionUpdateMsg = parcel.readString();
        this.versionUpdateMsgImage = parcel.readString();
        // A byte becomes true for any non-zero value, not just 1. For example, writeByte(1) for
        // versionCheck reads back as 1, and 1 != 0 gives true.
        byte readByte = parcel.readByte();
        this.versionCheck = readByte != ((byte) 0);
        this.versionForceUpdate = parcel.readByte() != ((byte) 0);
        this.appSuspend = parcel.readByte() != ((byte) 0);
        this.bannerStatus = parcel.readByte() != ((byte) 0);

        this.interstitialStatus = parcel.readByte() != ((byte) 0);
        this.rewardStatus = parcel.readByte() != ((byte) 0);
        this.nativeStatus = parcel.readByte() != ((byte) 0);
        this.openAdStatus = parcel.readByte() != ((byte) 0);
        // Read with readInt right after the eighth flag byte, matching the writeInt in
        // writeToParcel.
        this.versionCode = parcel.readInt();
        // These five strings come last in the Parcel, even though externalThirdAPI is declared
        // before the status flags.
        this.externalThirdAPI = parcel.readString();
        this.bannerCustom = parcel.readString();
        this.interstitialCustom = parcel.readString();
        this.nativeCustom = parcel.readString();
        this.openAdCustom = parcel.readString();
    }

    /**
     * Returns 0 because the parceled values are only strings, bytes and an int, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The getters return the stored field as-is, with no defaults or checks, so a string getter
     * can return null.
     */
    public final String getAdAppId() {
        return this.adAppId;
    }

    public final String getAdAppOpenAdId1() {
        return this.adAppOpenAdId1;
    }

    public final String getAdAppOpenAdId2() {
        return this.adAppOpenAdId2;
    }

    public final String getAdBannerAdId1() {
        return this.adBannerAdId1;
    }

    public final String getAdBannerAdId2() {
        return this.adBannerAdId2;
    }

    public final String getAdInterstitialAdId1() {
        return this.adInterstitialAdId1;
    }

    public final String getAdInterstitialAdId2() {
        return this.adInterstitialAdId2;
    }

    public final String getAdNativeAdId1() {
        return this.adNativeAdId1;
    }

    public final String getAdNativeAdId2() {
        return this.adNativeAdId2;
    }

    public final String getAdRewardAdId1() {
        return this.adRewardAdId1;
    }

    public final String getAdRewardAdId2() {
        return this.adRewardAdId2;
    }

    /**
     * Boolean getters use the get prefix instead of is, so callers must use these exact names.
     */
    public final boolean getAppSuspend() {
        return this.appSuspend;
    }

    public final String getBannerCustom() {
        return this.bannerCustom;
    }

    public final boolean getBannerStatus() {
        return this.bannerStatus;
    }

    public final String getExternalPrimaryAPI() {
        return this.externalPrimaryAPI;
    }

    public final String getExternalThirdAPI() {
        return this.externalThirdAPI;
    }

    public final String getInterstitialCustom() {
        return this.interstitialCustom;
    }

    public final boolean getInterstitialStatus() {
        return this.interstitialStatus;
    }

    public final String getNativeCustom() {
        return this.nativeCustom;
    }

    public final boolean getNativeStatus() {
        return this.nativeStatus;
    }

    public final String getOpenAdCustom() {
        return this.openAdCustom;
    }

    public final boolean getOpenAdStatus() {
        return this.openAdStatus;
    }

    public final String getPrivacyPolicy() {
        return this.privacyPolicy;
    }

    public final boolean getRewardStatus() {
        return this.rewardStatus;
    }

    public final boolean getVersionCheck() {
        return this.versionCheck;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final String getVersionDownloadUrl() {
        return this.versionDownloadUrl;
    }

    public final boolean getVersionForceUpdate() {
        return this.versionForceUpdate;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final String getVersionUpdateMsg() {
        return this.versionUpdateMsg;
    }

    public final String getVersionUpdateMsgImage() {
        return this.versionUpdateMsgImage;
    }

    /**
     * The setters store the argument without checking it. Null or empty strings are accepted and
     * are parceled as they are.
     */
    public final void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public final void setAdAppOpenAdId1(String adAppOpenAdId1) {
        this.adAppOpenAdId1 = adAppOpenAdId1;
    }

    public final void setAdAppOpenAdId2(String adAppOpenAdId2) {
        this.adAppOpenAdId2 = adAppOpenAdId2;
    }

    public final void setAdBannerAdId1(String adBannerAdId1) {
        this.adBannerAdId1 = adBannerAdId1;
    }

    public final void setAdBannerAdId2(String adBannerAdId2) {
        this.adBannerAdId2 = adBannerAdId2;
    }

    public final void setAdInterstitialAdId1(String adInterstitialAdId1) {
        this.adInterstitialAdId1 = adInterstitialAdId1;
    }

    public final void setAdInterstitialAdId2(String adInterstitialAdId2) {
        this.adInterstitialAdId2 = adInterstitialAdId2;
    }

    public final void setAdNativeAdId1(String adNativeAdId1) {
        this.adNativeAdId1 = adNativeAdId1;
    }

    public final void setAdNativeAdId2(String adNativeAdId2) {
        this.adNativeAdId2 = adNativeAdId2;
    }

    public final void setAdRewardAdId1(String adRewardAdId1) {
        this.adRewardAdId1 = adRewardAdId1;
    }

    public final void setAdRewardAdId2(String adRewardAdId2) {
        this.adRewardAdId2 = adRewardAdId2;
    }

    public final void setAppSuspend(boolean appSuspend) {
        this.appSuspend = appSuspend;
    }

    public final void setBannerCustom(String bannerCustom) {
        this.bannerCustom = bannerCustom;
    }

    public final void setBannerStatus(boolean bannerStatus) {
        this.bannerStatus = bannerStatus;
    }

    public final void setExternalPrimaryAPI(String externalPrimaryAPI) {
        this.externalPrimaryAPI = externalPrimaryAPI;
    }

    public final void setExternalThirdAPI(String externalThirdAPI) {
        this.externalThirdAPI = externalThirdAPI;
    }

    public final void setInterstitialCustom(String interstitialCustom) {
        this.interstitialCustom = interstitialCustom;
    }
    public final void setInterstitialStatus(boolean interstitialStatus) {
        this.interstitialStatus = interstitialStatus;
    }

    public final void setNativeCustom(String nativeCustom) {
        this.nativeCustom = nativeCustom;
    }

    public final void setNativeStatus(boolean nativeStatus) {
        this.nativeStatus = nativeStatus;
    }

    public final void setOpenAdCustom(String openAdCustom) {
        this.openAdCustom = openAdCustom;
    }

    public final void setOpenAdStatus(boolean openAdStatus) {
        this.openAdStatus = openAdStatus;
    }

    public final void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public final void setRewardStatus(boolean rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public final void setVersionCheck(boolean versionCheck) {
        this.versionCheck = versionCheck;
    }

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public final void setVersionDownloadUrl(String versionDownloadUrl) {
        this.versionDownloadUrl = versionDownloadUrl;
    }

    public final void setVersionForceUpdate(boolean versionForceUpdate) {
        this.versionForceUpdate = versionForceUpdate;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final void setVersionUpdateMsg(String versionUpdateMsg) {
        this.versionUpdateMsg = versionUpdateMsg;
    }

    public final void setVersionUpdateMsgImage(String versionUpdateMsgImage) {
        this.versionUpdateMsgImage = versionUpdateMsgImage;
    }

    @Override
    public String toString() {
        // The output is labelled RemoteConfigModel, not RemoteModel, and lists the fields in yet
        // another order, so searches of printed output should use that label.
        return "RemoteConfigModel(privacyPolicy=" + this.privacyPolicy + ", adAppId=" + this.adAppId + ", adBannerAdId1=" + this.adBannerAdId1 + ", adBannerAdId2=" + this.adBannerAdId2 + ", adInterstitialAdId1=" + this.adInterstitialAdId1 + ", adInterstitialAdId2=" + this.adInterstitialAdId2 + ", adRewardAdId1=" + this.adRewardAdId1 + ", adRewardAdId2=" + this.adRewardAdId2 + ", adAppOpenAdId1=" + this.adAppOpenAdId1 + ", adAppOpenAdId2=" + this.adAppOpenAdId2 + ", adNativeAdId1=" + this.adNativeAdId1 + ", adNativeAdId2=" + this.adNativeAdId2 + ", versionCheck=" + this.versionCheck + ", versionForceUpdate=" + this.versionForceUpdate + ", appSuspend=" + this.appSuspend + ", versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", externalPrimaryAPI=" + this.externalPrimaryAPI + ", versionDownloadUrl=" + this.versionDownloadUrl + ", versionUpdateMsg=" + this.versionUpdateMsg + ", versionUpdateMsgImage=" + this.versionUpdateMsgImage + ", externalThirdAPI=" + this.externalThirdAPI + ", bannerCustom=" + this.bannerCustom + ", interstitialCustom=" + this.interstitialCustom + ", nativeCustom=" + this.nativeCustom + ", openAdCustom=" + this.openAdCustom + ", bannerStatus=" + this.bannerStatus + ", interstitialStatus=" + this.interstitialStatus + ", nativeStatus=" + this.nativeStatus + ", rewardStatus=" + this.rewardStatus + ", openAdStatus=" + this.openAdStatus + ')';
    }

    /**
     * The flags argument i is not read, so the output is the same for every call context.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The first 17 values are strings, starting with privacyPolicy and ending with
        // versionUpdateMsgImage. The constructor reads them back in exactly this sequence.
        dest.writeString(this.privacyPolicy);
        dest.writeString(this.adAppId);
        dest.writeString(this.adBannerAdId1);
        dest.writeString(this.adBannerAdId2);
        dest.writeString(this.adInterstitialAdId1);
        dest.writeString(this.adInterstitialAdId2);
        dest.writeString(this.adRewardAdId1);
        dest.writeString(this.adRewardAdId2);
        dest.writeString(this.adAppOpenAdId1);
        dest.writeString(this.adAppOpenAdId2);
        dest.writeString(this.adNativeAdId1);
        dest.writeString(this.adNativeAdId2);
        dest.writeString(this.externalPrimaryAPI);
        dest.writeString(this.versionName);
        dest.writeString(this.versionDownloadUrl);
        dest.writeString(this.versionUpdateMsg);
        dest.writeString(this.versionUpdateMsgImage);
        // Each flag is written as byte 1 or 0. The constructor turns any non-zero byte back into
        // true.
        dest.writeByte(this.versionCheck ? (byte) 1 : (byte) 0);
        dest.writeByte(this.versionForceUpdate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.appSuspend ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bannerStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.interstitialStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rewardStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.nativeStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.openAdStatus ? (byte) 1 : (byte) 0);
        // versionCode goes between the flag bytes and the last five strings, which is where the
        // constructor's readInt expects it.
        dest.writeInt(this.versionCode);
        // The final five strings close the Parcel, and the constructor reads them last.
        dest.writeString(this.externalThirdAPI);
        dest.writeString(this.bannerCustom);
        dest.writeString(this.interstitialCustom);
        dest.writeString(this.nativeCustom);
        dest.writeString(this.openAdCustom);
    }

    /**
     * The private constructor allows instances only from inside RemoteModel, so the static
     * Companion field holds the only instance.
     */
    public static final class Companion {
        private Companion() {

        }
    }
}
