/*
 * Callback pair for starting a splash image, optionally auto-hiding, and stopping it.
 */
package kr.co.tormenex.ui.i.splash;

public interface SplashListener {
	public void startSplashImage(boolean hideAfterDelay);
	public void stopSplashImage();
}
