package com.valvizo.pojo;

/**
 * Banner che il server degli annunci risponde in JSON, letto da Gson.
 */
public class Banner {
	public enum BannerType {
		NONE,
		VALVIZO_TXT,
		GOOGLE
	}

	private BannerType myType;
	private String layout = "";
	private String title;
	private String description;
	private String colorBackground;
	private String colorTitle;
	private String colorDescription;
	private String image_url;
	private String link;
	private boolean hideGoogleAds;

	public BannerType getMyType() {
		return myType;
	}

	// Senza layout nel JSON resta "", cioe' il layout interno scelto dal tipo
	public String getLayout() {
		return layout;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getColorBackground() {
		return colorBackground;
	}

	public String getColorTitle() {
		return colorTitle;
	}

	public String getColorDescription() {
		return colorDescription;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getLink() {
		return link;
	}

	public boolean getHideGoogleAds() {
		return hideGoogleAds;
	}
}
