/*
 * Holds one Google Play services Feature named CLIENT_TELEMETRY, both alone and as a one-element
 * array.
 */
package app.telemetry;

import com.google.android.gms.common.Feature;

public abstract class TelemetryFeatures
{
	public static final Feature telemetryFeature;
	public static final Feature[] telemetryFeatures;

	static
	{
		telemetryFeature = new Feature( "CLIENT_TELEMETRY", -1, 1L, false );
		telemetryFeatures = new Feature[]{ telemetryFeature };
	}
}
