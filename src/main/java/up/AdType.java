/*
 * Fixed ad size presets in density-independent units, with a pixel conversion and a numeric lookup
 * used by the layout classes.
 */
package up;

/**
 *  AdType
 */
public final class AdType
{
	protected	int		_w;					// width
	protected	int		_h;					// height
	protected	String	_n;					// name

	public static final AdType	BANNER	= new AdType( "banner", 320, 50 );
	public static final AdType RECTANGLE = new AdType( "square", 300, 250 );
	public static final AdType LEADERBOARD = new AdType( "leaderboard", 728, 90 );
	public static final AdType FULL_BANNER = new AdType( "full_banner", 468, 60 );
	public static final AdType LARGE_BANNER = new AdType( "large_banner", 320, 100 );
	public static final AdType WIDE_SKYSCRAPER = new AdType( "wide_skyscraper", 160, 600 );
	public static final AdType SMARTBANNER = new AdType( "smartbanner", -1, -1 );

	private AdType( String name, int w, int h )
	{
		_n = name;
		_w = w;
		_h = h;
	}
	public final String getName() { return _n; }
	public final int getHeight() { return _h; }
	public final int getWidth() { return _w; }
	/**
	 * Scales by screen density and truncates, and non-positive sizes give 0: BANNER at density 1.5
	 * gives 50*1.5=75, SMARTBANNER gives 0.
	 */
	public final int getHeightInPixels() { return (_h <= 0 ? 0 : ((int)((_h * Core.getScreenDensity())))); }
	public final int getWidthInPixels() { return (_w <= 0 ? 0 : ((int)((_w * Core.getScreenDensity())))); }

	/**
	 * Maps codes 1 to 5 to five presets, and any other code, such as 0 or 6, falls back to BANNER;
	 * FULL_BANNER and WIDE_SKYSCRAPER cannot be returned from here.
	 */
	public static AdType get( int i )
	{
		switch(i)
		{
			case 1: return BANNER;
			case 2: return RECTANGLE;
			case 3: return LEADERBOARD;
			case 4: return LARGE_BANNER;
			case 5: return SMARTBANNER;
		}
		return BANNER;
	}
}
