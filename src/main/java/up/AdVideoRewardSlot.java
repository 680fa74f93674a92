/*
 * Base for one rewarded-video slot; the constructor ignores both arguments.
 */
package up;

abstract class AdVideoRewardSlot
{
	public		AdVideoRewardSlot			( String uid, int i ) {}
	public	abstract void					load();
	public	abstract void					show();
	public	abstract boolean				isVideoAdLoaded();
} // AdVideoRewardSlot
