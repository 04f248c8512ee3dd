/*
 * Static pass-throughs to newer platform text-layout and package-manager APIs, each forwarding its
 * arguments with the adjustments noted below.
 */
package ui.accessibility;

import android.content.pm.PackageManager;
import android.graphics.text.LineBreakConfig;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

public abstract class PlatformApi {
    public static PackageManager.PackageInfoFlags defaultPackageInfoFlags() {
        // Flags of 0 request no optional package details.
        return PackageManager.PackageInfoFlags.of(0L);
    }

    public static BoringLayout.Metrics isBoring(CharSequence text, TextPaint paint, TextDirectionHeuristic heuristic) {
        // The fourth argument, useFallbackLineSpacing, is fixed to true, and null metrics means a
        // new Metrics object is returned for boring text and null otherwise.
        return BoringLayout.isBoring(text, paint, heuristic, true, (BoringLayout.Metrics) null);
    }

    public static BoringLayout newBoringLayout(CharSequence text, TextPaint paint, int width, Layout.Alignment alignment, float spacingMult, float spacingAdd, BoringLayout.Metrics metrics, boolean includePad, boolean useFallbackLineSpacing, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
        // The platform constructor expects useFallbackLineSpacing last, after the ellipsis
        // arguments, so it moves from its place in this method's parameter list.
        return new BoringLayout(text, paint, width, alignment, spacingMult, spacingAdd, metrics, includePad, ellipsize, ellipsizedWidth, useFallbackLineSpacing);
    }

    public static LineBreakConfig.Builder newLineBreakConfigBuilder() {
        return new LineBreakConfig.Builder();
    }

    public static void getPackageInfo(PackageManager packageManager, String packageName, PackageManager.PackageInfoFlags flags) throws PackageManager.NameNotFoundException {
        // The returned PackageInfo is discarded; what matters to the caller is only whether
        // NameNotFoundException is thrown.
        packageManager.getPackageInfo(packageName, flags);
    }

    public static void setLineBreakConfig(StaticLayout.Builder builder, LineBreakConfig lineBreakConfig) {
        builder.setLineBreakConfig(lineBreakConfig);
    }
}
