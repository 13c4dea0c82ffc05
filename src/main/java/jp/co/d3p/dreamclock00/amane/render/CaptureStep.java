package jp.co.d3p.dreamclock00.amane.render;

/**
 * A capture the renderer makes of the figure; the shooting screen composes it into the picture.
 */
public interface CaptureStep {
}
