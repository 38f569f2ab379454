/*
 * Draws one frequency band of the inspector as three stacked layers: a canvas, a pane of WiFi
 * signal shapes and a pane of interferer shapes. The canvas shows a density or hotspot image built
 * from the focused spectra, plus a current, maximum or average spectrum curve, the zoom highlight,
 * the scales and the border. The spectra feed per-pixel-column weight maps that applySpectrum
 * changes incrementally with sign +1 or -1. doUpdate adds only the spectra that became focused and
 * removes those that left. reset() drops all of that state whenever the canvas size or the
 * frequency mapping changes, so every focused spectrum is applied again. Model listeners, mouse
 * handlers and the mode controllers lead into the repaint through update(), into updateSignals()
 * or into updateInterferers().
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.math.series.Average;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.interference.InterferenceUtilities;
import com.sellenia.sitesurvey.interference.InterfererTemplateHandler;
import com.sellenia.sitesurvey.interference.SpectrumSignatureBasedInterferer;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.survey.sinspector.styled.StyledPath;
import com.sellenia.sitesurvey.ui.survey.sinspector.styled.StyledShape;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.Prefix;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.SetChangeListener;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Tooltip;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.image.WritablePixelFormat;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

/**
 * View for a single FrequencyBand. The x axis is frequency, mapped through the inherited frequency
 * interval helper, and the y axis is power from POWER_RANGE_LOW at the bottom to POWER_RANGE_HIGH
 * at the top.
 */
public class SInspectorFrequencyView extends
		SInspectorAbstractFrequencyBasedView {

	private static final Logger LOGGER = Logger
			.getLogger(SInspectorFrequencyView.class);

	/**
	 * Premultiplied BGRA byte layout used when the offscreen buffer is copied into offscreenImg.
	 * Each pixel is four bytes in the order blue, green, red, alpha, which is the order
	 * paintSpectrumOverviewLayer writes and the alpha slot that reset() fills.
	 */
	private static final WritablePixelFormat<ByteBuffer> byteBgraInstance = PixelFormat
			.getByteBgraPreInstance();

	/**
	 * A radio whose measurement is older than this many milliseconds gets its signal path built
	 * with the slim flag set.
	 */
	private static final long SIGNAL_DASHED_AGE_THRESHOLD_MILLIS = 10 * 1000;

	private static final String UPDATE_TASK_ID_PREFIX = "SInspectorFrequencyView.update";

	/**
	 * Key under which an interferer Rectangle keeps its Tooltip in the node's properties map.
	 * handleInterfererTooltip shows and hides it, and updateInterfererShapes hides and removes it
	 * before rebuilding.
	 */
	private static final String INTERFERER_TOOLTIP_KEY = "interfererTooltip";

	/**
	 * Indexes into radiosPerLayer in updateSignalShapes. The lists are added to signalsPane in
	 * ascending order, so a higher index is painted on top.
	 */
	private static final int LAYER_LOW = 0;
	private static final int LAYER_MID = 1;
	private static final int LAYER_HIGHLIGHT = 2;
	private static final int LAYER_HI = 3;

	/**
	 * The power axis spans 75 dB. The weight map has one row per dB, so row 0 is -95 dBm and row
	 * 74 is -21 dBm, and -20 dBm maps to the top edge of the canvas.
	 */
	public static final double POWER_RANGE_LOW = -95;
	public static final double POWER_RANGE_HIGH = -20;
	public static final double POWER_RANGE = POWER_RANGE_HIGH - POWER_RANGE_LOW;
	/**
	 * Gamma-like lookup holding (i/99)^0.35 for i from 0 to 99, which lifts small ratios into
	 * brighter colours. A ratio of 0.1 rounds to index 10 and gives about 0.45 instead of 0.1.
	 */
	public static final double[] pwMultiplier = new double[100];

	static {
		for (int i = 0; i < pwMultiplier.length; i++) {
			pwMultiplier[i] = Math.pow(i / (double) (pwMultiplier.length - 1),
					0.35);
		}
	}

	/**
	 * Pixel radius for the rounded top corners of a signal shape. It is also the default
	 * horizontal inset of those corners.
	 */
	private static final double EDGE_ROUNDING_RADIUS = 8;

	/**
	 * Keeps the normal signal path of each radio so that pointer positions can be matched to
	 * radios for hover highlight and for click selection. It is cleared and refilled on every
	 * signal rebuild.
	 */
	private final SInspectorRadioHoverHelper hoverHelper;

	/**
	 * Overlay above the canvas that holds the StyledShape nodes of the radios. It is rebuilt
	 * completely by updateSignalShapes.
	 */
	private final Pane signalsPane = new Pane();

	/**
	 * Overlay for interferer rectangles, labels and dashed paths. Its visibility follows the view
	 * pane only while the interference mode is SHOW.
	 */
	private final Pane interferencePane = new Pane();

	private final String updateTaskId;

	/**
	 * Each controller offers the values of one mode enum, is tied to the matching model property,
	 * and contributes a toggle node to the HBox built at the end of the constructor.
	 */
	private final SInspectorViewVisibilityController<SInspectorMode.WifiMode> wifiModeController;

	private final SInspectorViewVisibilityController<SInspectorMode.SpectrumOverviewMode> spectrumOverviewModeController;

	private final SInspectorViewVisibilityController<SInspectorMode.SpectrumGraphMode> spectrumGraphModeController;

	private final SInspectorViewVisibilityController<SInspectorMode.InterferenceMode> interferenceModeController;

	// index 0 = -95dBm, index 1 = -94 and so on.
	private long weightMapMs[] = null;
	/**
	 * Column count of weightMapMs, equal to the canvas width in whole pixels at the last reset.
	 * The map is row-major, so the entry for dBm level d and column x sits at (d + 95) *
	 * weightMapWidth + x.
	 */
	private int weightMapWidth = -1;

	/**
	 * Byte buffer of w*h*4 bytes. paintSpectrumOverviewLayer fills it row by row and then copies
	 * it into offscreenImg, which is drawn onto the canvas.
	 */
	private ByteBuffer offscreen = null;
	private WritableImage offscreenImg = null;

	/**
	 * weightsumMaps is a one-row scratch buffer of per-column sums used while painting the
	 * overview. averageMap holds one running Average of dBm values per column, which
	 * drawAvgSpectrum plots.
	 */
	private long weightsumMaps[] = null;
	private Average averageMap[] = null;

	/**
	 * Sum of the durations in milliseconds of all spectra currently applied to the maps. It is the
	 * divisor that turns a cell weight into a colour ratio.
	 */
	private long totalWeight = 0;

	/**
	 * Spectra whose contribution is currently in the weight maps. reset() clears this set together
	 * with the maps, so the next doUpdate applies every focused spectrum again.
	 */
	private final Set<SInspectorFocusedSpectrum> currSpectrums = new HashSet<>();

	/**
	 * Scale entries for the power axis. They are recomputed from the canvas height, and any change
	 * to them triggers a repaint.
	 */
	private final ObjectProperty<List<SInspectorScaleHelper.ScaleEntry>> powerScales;

	/**
	 * Interval that a press would zoom into, computed from the pointer frequency. While it is
	 * present, doUpdate shades it on the canvas.
	 */
	private Optional<FrequencyInterval> zoomIntervalCandidate = Optional
			.empty();

	/**
	 * Registers all listeners and builds the overlay panes. The panes are added after the canvas
	 * that the superclass provides, so they lie above it.
	 */
	public SInspectorFrequencyView(final SInspectorStyle style,
			final SInspectorModel model, final FrequencyBand band) {
		super(style, model, band, true, true);

		updateTaskId = UPDATE_TASK_ID_PREFIX + band.toString();

		hoverHelper = new SInspectorRadioHoverHelper(model, band);

		// Focused spectra change the weight maps, so they need a full canvas repaint instead of
		// only a signal rebuild.
		model.focusedSpectrumsProperty(band).addListener(
				new ListChangeListener<SInspectorFocusedSpectrum>() {
					@Override
					public void onChanged(
							Change<? extends SInspectorFocusedSpectrum> c) {
						update();
					}
				});

		// Radio, scanning, selection and highlight changes affect only the signal overlay. That
		// rebuild is skipped while the view pane is hidden.
		model.radiosProperty(band).addListener(
				new ListChangeListener<SInspectorRadio>() {
					@Override
					public void onChanged(
							Change<? extends SInspectorRadio> c) {
						updateSignalShapesWhenVisibleAndSuspendCtrIsZero();
					}
				});
		model.focusedScanningsProperty().addListener(
				new ListChangeListener<SInspectorScanning>() {
					@Override
					public void onChanged(
							Change<? extends SInspectorScanning> c) {
						updateSignalShapesWhenVisibleAndSuspendCtrIsZero();
					}
				});
		model.selectedRadiosProperty(band).addListener(
				new SetChangeListener<SInspectorRadio>() {
					@Override
					public void onChanged(Change<? extends SInspectorRadio> c) {
						updateSignalShapesWhenVisibleAndSuspendCtrIsZero();
					}
				});
		model.highlightedRadiosProperty(band).addListener(
				new SetChangeListener<SInspectorRadio>() {
					@Override
					public void onChanged(Change<? extends SInspectorRadio> c) {
						updateSignalShapesWhenVisibleAndSuspendCtrIsZero();
					}
				});
		model.getScanningSignalsUpdatedEvent().addUpdateListener(
				new UpdateListener() {
					@Override
					public void stateUpdated() {
						updateSignalShapesWhenVisibleAndSuspendCtrIsZero();
					}
				});
		// doUpdate is called directly here, so the canvas repaints right away when the set of
		// visible bands changes.
		model.visibleBands().addListener(
				new SetChangeListener<FrequencyBand>() {
					@Override
					public void onChanged(Change<? extends FrequencyBand> c) {
						doUpdate();
						updateSignalShapesWhenVisibleAndSuspendCtrIsZero();
					}
				});

		model.focusedInterfererSessionsProperty(band).addListener(
				new ListChangeListener<SInspectorInterfererSession>() {
					@Override
					public void onChanged(
							Change<? extends SInspectorInterfererSession> c) {
						updateInterferers();
					}
				});

		// A WifiMode change calls updateSignals without the visibility check, so switching the
		// mode rebuilds the overlay even while the pane is hidden.
		model.wifiMode().addListener(
				(observable, oldValue, newValue) -> {
					updateSignals();
					});
		model.spectrumOverviewMode().addListener(
				(observable, oldValue, newValue) -> {
					update();
					});
		model.spectrumGraphMode().addListener(
				(observable, oldValue, newValue) -> {
					update();
				});
		model.interferenceMode().addListener(
				(observable, oldValue, newValue) -> {
					updateInterferers();
				});

		getCanvas().addEventHandler(MouseEvent.MOUSE_MOVED,
				event -> handleMousePosition(event));

		// Leaving the canvas clears the hover power and frequency. It passes NaN coordinates so
		// that no radio stays hover-highlighted, and drops the zoom candidate so its shading
		// disappears on the repaint.
		getCanvas().addEventHandler(
				MouseEvent.MOUSE_EXITED,
				event -> {
					model.hoverPowerProperty().set(null);
					model.hoverFrequencyProperty().set(null);
					hoverHelper.handleMouseHoverHighlight(Double.NaN,
							Double.NaN);
					zoomIntervalCandidate = Optional.empty();
					update();
				});

		getCanvas().addEventHandler(
				MouseEvent.MOUSE_PRESSED,
				event -> {
					// While zoom is enabled, the suspend counter is raised for the duration of the
					// interval change. The finally block lowers it again even if setting the
					// property throws.
					if (getModel().zoomEnabledProperty().get()) {
						getModel()
								.suspendUpdatesCtr()
								.set(getModel().suspendUpdatesCtr().get() + 1);
						try {
							// A press zooms in to the candidate when a further zoom is possible
							// and a candidate exists. Otherwise it zooms out to the whole band and
							// recomputes the candidate at the pointer.
							if (SInspectorUtils.canZoomFurther(getModel(),
									getBand())
									&& zoomIntervalCandidate.isPresent()) {
								getModel()
										.focusFrequencyIntervalProperty(
												getBand()).set(
												zoomIntervalCandidate.get());

								// recalculate the zoom candidate for the new
								// interval
								if (getBand().equals(FrequencyBand.FIVE)
										&& SInspectorUtils.canZoomFurther(
												getModel(),
												FrequencyBand.FIVE)) {
									handleMousePosition(event);
								} else {
									// Bands other than 5 GHz, or a 5 GHz band that cannot zoom any
									// further, keep no candidate, so no shading stays behind after
									// the zoom.
									zoomIntervalCandidate = Optional.empty();
								}
							} else {
								getModel()
										.focusFrequencyIntervalProperty(
												getBand())
										.set(
												SInspectorUtils
														.getWholeFrequencyIntervalByBand(getBand()));
								handleMousePosition(event);
							}
						} finally {
							getModel().suspendUpdatesCtr().set(
									getModel().suspendUpdatesCtr().get() - 1);
						}
						// The cursor is re-evaluated after the counter is back down, because the
						// plus or minus icon depends on the new interval.
						revalidateCursor();
						update();
					} else {
						// Without zoom, a press toggles the selection of the radio under the
						// pointer. Holding Control is passed on to the hover helper.
						hoverHelper.handleToggleSelection(event.getX(),
								event.getY(), event.isControlDown());
					}
				});

		// Both the zoom flag and the focus interval decide which cursor is shown and whether a
		// candidate is drawn, so each of them refreshes the cursor and repaints.
		model.zoomEnabledProperty().addListener(
				(ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
					revalidateCursor();
					update();
				});

		getModel()
				.focusFrequencyIntervalProperty(getBand())
				.addListener(
						(ChangeListener<FrequencyInterval>) (observable, oldValue, newValue) -> {
							revalidateCursor();
							update();
						});

		getModel().getInterferersUpdatedEvent(getBand()).addUpdateListener(
				new UpdateListener() {

					@Override
					public void stateUpdated() {
						updateInterferers();
					}
				});

		// draw
		getPane().getChildren().add(signalsPane);
		signalsPane.prefWidthProperty().bind(getPane().widthProperty());
		signalsPane.prefHeightProperty().bind(getPane().heightProperty());
		// The overlays are mouse transparent so that the canvas handlers registered above still
		// receive the pointer events.
		signalsPane.mouseTransparentProperty().set(true);
		// Signal rebuilds are skipped while the pane is hidden, so a rebuild is forced once it
		// becomes visible again.
		getPane()
				.visibleProperty()
				.addListener(
						(ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
							updateSignalShapesWhenVisibleAndSuspendCtrIsZero();
						});
		signalsPane
				.widthProperty()
				.addListener(
						(observable, oldValue, newValue) -> {
							updateSignalShapesWhenVisibleAndSuspendCtrIsZero();
						});
		signalsPane
				.heightProperty()
				.addListener(
						(observable, oldValue, newValue) -> {
							updateSignalShapesWhenVisibleAndSuspendCtrIsZero();
						});

		// The interference pane is added after signalsPane, so interferer shapes are painted above
		// the signals.
		getPane().getChildren().add(interferencePane);
		interferencePane.prefWidthProperty().bind(getPane().widthProperty());
		interferencePane.prefHeightProperty().bind(getPane().heightProperty());
		interferencePane.mouseTransparentProperty().set(true);
		interferencePane.widthProperty().addListener(
				(observable, oldValue, newValue) -> updateInterferers());
		interferencePane.heightProperty().addListener(
				(observable, oldValue, newValue) -> updateInterferers());

		// tooltip
		SInspectorHoverController.createForFrequency(style, getPane(), false,
				getModel().hoverFrequencyProperty(),
				getModel().zoomEnabledProperty(), freqIntervalHelperProperty());
		SInspectorHoverController.createForPower(style, getPane(), true,
				getModel().hoverPowerProperty(),
				getModel().zoomEnabledProperty(), POWER_RANGE_LOW,
				POWER_RANGE_HIGH);

		// canvas scale
		this.powerScales = SInspectorScaleHelper.powerScales(POWER_RANGE_LOW,
				POWER_RANGE_HIGH, getCanvas().heightProperty(), 14);

		getScaleEntries().addListener(
				(ChangeListener<List<SInspectorScaleHelper.ScaleEntry>>) (observable, oldValue, newValue) -> {
					update();
				});

		powerScales.addListener(
				(ChangeListener<List<SInspectorScaleHelper.ScaleEntry>>) (observable, oldValue, newValue) -> {
					update();
				});

		wifiModeController = new SInspectorViewVisibilityController<>(
				SInspectorMode.WifiMode.values(), getModel().wifiMode());
		wifiModeController.selectedItemProperty().addListener(
				(ChangeListener<SInspectorMode.WifiMode>) (o, ov, nv) -> {
					updateSignals();
				});

		spectrumOverviewModeController = new SInspectorViewVisibilityController<>(
				SInspectorMode.SpectrumOverviewMode.values(), getModel()
						.spectrumOverviewMode());
		spectrumOverviewModeController
				.selectedItemProperty()
				.addListener(
						(ChangeListener<SInspectorMode.SpectrumOverviewMode>) (o, ov, nv) -> {
							update();
						});

		spectrumGraphModeController = new SInspectorViewVisibilityController<>(
				SInspectorMode.SpectrumGraphMode.values(), getModel()
						.spectrumGraphMode());
		spectrumGraphModeController
				.selectedItemProperty()
				.addListener(
						(ChangeListener<SInspectorMode.SpectrumGraphMode>) (o, ov, nv) -> {
							update();
						});

		interferenceModeController = new SInspectorViewVisibilityController<>(
				SInspectorMode.InterferenceMode.values(), getModel()
						.interferenceMode());
		interferenceModeController
				.selectedItemProperty()
				.addListener(
						(ChangeListener<SInspectorMode.InterferenceMode>) (o, ov, nv) -> {
							updateInterferenceVisibility();
							updateInterferers();
						});

		// Column positions in the weight maps depend on the frequency helper. Subtracting a
		// spectrum under a different mapping than the one it was added with would leave residue,
		// so the maps are reset before everything is redrawn.
		freqIntervalHelperProperty()
				.addListener(
						(ChangeListener<SInspectorFrequencyIntervalHelper>) (observable, oldValue, newValue) -> {
							reset();
							updateSignalShapesWhenVisibleAndSuspendCtrIsZero();
							updateInterferers();
							update();
						});

		// visibility controller
		final HBox box = new HBox();
		getModel().interferenceMode().addListener(
				(ChangeListener<SInspectorMode.InterferenceMode>) (o, ov, nv) -> {
					updateInterferenceVisibility();
				});
		// Applies the current interference mode once, since the listener only reacts to later
		// changes.
		updateInterferenceVisibility();
		box.getChildren().add(wifiModeController.getNode());
		box.getChildren().add(spectrumOverviewModeController.getNode());
		box.getChildren().add(spectrumGraphModeController.getNode());
		box.getChildren().add(interferenceModeController.getNode());
		box.setLayoutX(16.0);
		box.setLayoutY(10.0);
		box.setSpacing(5);
		getPane().getChildren().add(box);
	}

	/**
	 * Converts the pointer position to a hover power and a hover frequency. With a canvas 150 px
	 * tall and the pointer at y = 60, relPosY is 0.4 and the power is -95 + 0.6 * 75 = -50 dBm.
	 */
	private void handleMousePosition(final MouseEvent event) {
		final double relPosY = event.getY() / getCanvas().getHeight();
		final double relPosX = event.getX() / getCanvas().getWidth();
		final Frequency hoveredFreq = getFreqIntervalHelper()
				.getFrequencyFromRelativePosition(relPosX);

		getModel()
				.hoverPowerProperty()
				.set(Power.dBm(POWER_RANGE_LOW + (1 - relPosY) * POWER_RANGE));
		getModel().hoverFrequencyProperty().set(hoveredFreq);

		final Optional<FrequencyInterval> zoomCandidateCenteredOnIfApplicable = SInspectorUtils
				.getZoomCandidateCenteredOnIfApplicable(getModel(), getBand(),
						getFreqIntervalHelper(), hoveredFreq);

		// Repaints only when the candidate actually changes, so an ordinary mouse move does not
		// redraw the canvas.
		if (!zoomIntervalCandidate
				.equals(zoomCandidateCenteredOnIfApplicable)) {
			zoomIntervalCandidate = zoomCandidateCenteredOnIfApplicable;
			update();
		}

		hoverHelper.handleMouseHoverHighlight(event.getX(), event.getY());

		handleInterfererTooltip(event);
	}

	/**
	 * Walks only the Rectangle children. It shows the stored tooltip 5 px from the pointer when
	 * the pointer is inside a rectangle's layout bounds and hides it otherwise, and showing or
	 * hiding happens only when the state differs.
	 */
	private void handleInterfererTooltip(final MouseEvent event) {
		for (final Node node : interferencePane.getChildren()) {
			if (!(node instanceof Rectangle)) {
				continue;
			}

			if (node.getLayoutBounds().contains(event.getX(), event.getY())) {
				if (node.hasProperties()
						&& node.getProperties().containsKey(
								INTERFERER_TOOLTIP_KEY)) {
					final Tooltip tooltip = (Tooltip) node.getProperties()
							.get(INTERFERER_TOOLTIP_KEY);

					if (!tooltip.isShowing()) {
						tooltip.show(node, event.getScreenX() + 5,
								event.getScreenY() + 5);
					}
				}
			} else {
				if (node.hasProperties()
						&& node.getProperties().containsKey(
								INTERFERER_TOOLTIP_KEY)) {
					final Tooltip tooltip = (Tooltip) node.getProperties()
							.get(INTERFERER_TOOLTIP_KEY);

					if (tooltip.isShowing()) {
						tooltip.hide();
					}
				}
			}
		}
	}

	/**
	 * Three cursor states: the default cursor without zoom, a plus icon when a further zoom is
	 * possible, and a minus icon when the next press would zoom out.
	 */
	private void revalidateCursor() {
		if (!getModel().zoomEnabledProperty().get()) {
			getPane().setCursor(Cursor.DEFAULT);
		} else if (SInspectorUtils.canZoomFurther(getModel(), getBand())) {
			getPane().setCursor(
					IconManager.getIconAsJfxCursor("zoom_plus_gray"));
		} else {
			getPane().setCursor(
					IconManager.getIconAsJfxCursor("zoom_minus_gray"));
		}
	}

	/**
	 * Reallocates every pixel-sized structure for the current canvas size. For a 400 x 150 canvas
	 * that is 75 * 400 = 30000 weight cells, a buffer of 240000 bytes and 400 averages. A
	 * zero-sized canvas keeps the old buffers.
	 */
	private void reset() {
		final double w = getCanvas().getWidth();
		final double h = getCanvas().getHeight();
		if (w == 0 || h == 0) {
			return;
		}

		this.weightMapMs = new long[(int) SInspectorFrequencyView.POWER_RANGE
				* (int) w];
		Arrays.fill(this.weightMapMs, 0);
		this.weightMapWidth = (int) w;

		this.offscreen = ByteBuffer.allocate((int) w * (int) h * 4);
		this.offscreenImg = new WritableImage((int) w, (int) h);
		this.weightsumMaps = new long[(int) w];
		this.averageMap = new Average[(int) w];

		// The maps start empty, so the applied set and the total weight must start empty as well,
		// or the next delta in doUpdate would skip spectra.
		this.currSpectrums.clear();
		this.totalWeight = 0;

		for (int i = 0; i < (int) w; i++) {
			this.averageMap[i] = new Average();
		}

		// Only the alpha byte, at offset 3 of each BGRA pixel, is set here. Painting skips that
		// byte, so every pixel stays opaque.
		final byte[] buf = offscreen.array();
		// Initialize all values with full opacity.
		for (int i = 3; i < buf.length; i += 4) {
			buf[i] = (byte) 0xff;
		}
	}

	/**
	 * Paints in layer order: background, overview image, spectrum curve, zoom shading, the two
	 * scales, and then the left, bottom and right border lines. Buffers are rebuilt first if the
	 * width or the pixel count no longer match.
	 */
	@Override
	protected void doUpdate() {
		final double w = getCanvas().getWidth();
		final double h = getCanvas().getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		final Rectangle2D rect = new Rectangle2D(0, 0, w, h);

		final GraphicsContext gc = getCanvas().getGraphicsContext2D();
		gc.setFill(getStyle().getGraphBackgroundPaint());
		gc.fillRect(0, 0, w, h);
		gc.setStroke(getStyle().getOverlayPaint());
		gc.setFont(getStyle().getSmallFont());


		if (weightMapMs == null
				|| weightMapMs.length != (int) SInspectorFrequencyView.POWER_RANGE
						* (int) w
				|| offscreen == null
				|| offscreen.capacity() != (w * h * 4)) {
			reset();
		}

		// Example of the delta: with {A, B} applied and the focused list [B, C], C is added with
		// +1 and A is removed with -1. A spectrum listed twice is applied only once, because its
		// second add to currSpectrums returns false.
		final List<SInspectorFocusedSpectrum> currFocusedList = getModel()
				.focusedSpectrumsProperty(getBand());
		final Set<SInspectorFocusedSpectrum> garbage = new HashSet<>(
				currSpectrums);
		// Basically, this translates the list of focused spectra into a delta
		// to the spectra covered by the density map.
		for (SInspectorFocusedSpectrum s : currFocusedList) {
			if (garbage.remove(s) == false) {
				if (currSpectrums.add(s) == true) // Should always be true.
				{
					applySpectrum(s, 1);
				}
			}
		}
		for (SInspectorFocusedSpectrum s : garbage) {
			if (currSpectrums.remove(s) == true) {
				applySpectrum(s, -1);
			}
		}

		// Draw Spectrum Overview/Density, if selected
		if (SInspectorMode.SpectrumOverviewMode.DENSITY.equals(getModel()
				.spectrumOverviewMode().get())) {
			paintSpectrumOverviewLayer(gc, rect, w, h, true);
		} else if (SInspectorMode.SpectrumOverviewMode.HOTSPOT
				.equals(getModel().spectrumOverviewMode().get())) {
			paintSpectrumOverviewLayer(gc, rect, w, h, false);
		}

		// Draw spectrum selection
		if (SInspectorMode.SpectrumGraphMode.CURRENT.equals(getModel()
				.spectrumGraphMode().get())) {
			drawCurrentSpectrum(gc, rect);
		} else if (SInspectorMode.SpectrumGraphMode.MAX.equals(getModel()
				.spectrumGraphMode().get())) {
			drawMaxSpectrum(gc, rect);
		} else if (SInspectorMode.SpectrumGraphMode.AVERAGE.equals(getModel()
				.spectrumGraphMode().get())) {
			drawAvgSpectrum(gc, rect);
		}

		// Draw zoom interval candidate
		if (zoomIntervalCandidate.isPresent()) {
			drawZoomIntervalCandidate(gc, rect);
		}

		// The frequency scale entries are drawn first and the power scale entries second, both
		// over the painted layers.
		SInspectorScaleHelper.updateScale(gc, getScaleEntries().get(), h, w,
				true);
		SInspectorScaleHelper.updateScale(gc, powerScales.get(), h, w, false);

		gc.setLineWidth(1.0);
		gc.setStroke(getStyle().getOverlayPaint());
		gc.strokeLine(rect.getMinX(), rect.getMinY(), rect.getMinX(),
				rect.getMaxY());
		gc.strokeLine(rect.getMinX(), rect.getMaxY(), rect.getMaxX(),
				rect.getMaxY());
		gc.strokeLine(rect.getMaxX(), rect.getMinY(), rect.getMaxX(),
				rect.getMaxY());
	}

	/**
	 * Fills one pixel row at a time from the top. Row i shows dBm level -21 - floor(75 * i / h).
	 * With h = 150, rows 0 and 1 both show -21 and row 2 shows -22, so the inner k loop runs only
	 * when a new dBm level is reached.
	 */
	private void paintSpectrumOverviewLayer(final GraphicsContext gc,
			final Rectangle2D rect, final double w, final double h,
			final boolean density) {

		final byte[] buf = offscreen.array();

		int idxBuf = 0;

		// Start at the top row of the weight map.
		int idxdBm = (int) SInspectorFrequencyView.POWER_RANGE_HIGH - 1;
		int prevDrawnIdx = idxdBm;
		// Initialize. We fill and extract row by row.
		System.arraycopy(weightMapMs,
				(idxdBm - (int) SInspectorFrequencyView.POWER_RANGE_LOW)
						* weightMapWidth, weightsumMaps, 0, weightMapWidth);

		// Then paint the array.
		for (double i = 0; i < (int) rect.getHeight(); i++) {
			final int thisIdxdBm = (int) SInspectorFrequencyView.POWER_RANGE_HIGH
					- 1
					- (int) Math
							.floor(SInspectorFrequencyView.POWER_RANGE
									* (i / rect.getHeight()));

			for (int k = prevDrawnIdx - 1; k >= thisIdxdBm; k--) {
				final int redrawIdx = (k - (int) SInspectorFrequencyView.POWER_RANGE_LOW)
						* weightMapWidth;

				// Density mode keeps a running sum downward, so a cell holds the weight at or
				// above its level. Hotspot mode holds only the weight of the newest level.
				if (density) {
					for (int v = 0; v < weightsumMaps.length; v++) {
						weightsumMaps[v] += weightMapMs[redrawIdx + v];
					}
				} else {
					for (int v = 0; v < weightsumMaps.length; v++) {
						weightsumMaps[v] = weightMapMs[redrawIdx + v];
					}
				}
			}

			for (int zx = 0; zx < weightsumMaps.length; zx++) {

				// Hotspot values are multiplied by 20 before the ratio. In density mode a ratio of
				// 0.1 maps to factor 0.45 and colour index ceil(0.45 * 75) = 34. With no spectra,
				// 0/0 gives NaN, which fails both comparisons and ends at index 0.
				double duration = weightsumMaps[zx];
				if (density == false) {
					duration *= 20; // Boost
				}
				final double ratio = duration / totalWeight;
				final double factor;
				if (ratio < 0) {
					factor = 0.0;
				} else if (ratio > 1) {
					factor = 1.0;
				} else {
					factor = SInspectorFrequencyView.pwMultiplier[(int) Math
							.round(ratio * 99)];
				}
				// The result is clamped into 0..74 so it stays inside the intensity colour table.
				final int idx = (int) Math.ceil(factor * POWER_RANGE);
				final int intensityIndex;
				if (idx < 0) {
					intensityIndex = 0;
				} else if (idx >= POWER_RANGE) {
					intensityIndex = (int) POWER_RANGE - 1;
				} else {
					intensityIndex = idx;
				}
				final Color c = getStyle().getIntensityColors()[intensityIndex];
				buf[idxBuf++] = (byte) (c.getBlue() * 255);
				buf[idxBuf++] = (byte) (c.getGreen() * 255);
				buf[idxBuf++] = (byte) (c.getRed() * 255);
				idxBuf++;
			}

			prevDrawnIdx = thisIdxdBm;
		}

		// Copies the entire buffer at a stride of w*4 bytes, then draws the image at the origin.
		offscreenImg.getPixelWriter().setPixels((int) rect.getMinX(),
				(int) rect.getMinY(), (int) w, (int) h, byteBgraInstance, buf,
				0, (int) w * 4);
		gc.drawImage(offscreenImg, 0, 0);

		// Sets the blue half-pixel stroke that the spectrum curves drawn afterwards use.
		gc.setStroke(Color.BLUE);
		gc.setLineWidth(0.5);

	}

	/**
	 * Plots only the last spectrum in the focused list, part by part. Each part starts with no
	 * previous point, so parts are not joined. Samples that land on the same pixel as the previous
	 * point are folded into the running maximum for the next plotted point.
	 */
	private void drawCurrentSpectrum(final GraphicsContext gc,
			final Rectangle2D rect) {
		final List<SInspectorFocusedSpectrum> xx = getModel()
				.focusedSpectrumsProperty(getBand());
		final SInspectorFocusedSpectrum sfs = xx.isEmpty() ? null : xx.get(xx
				.size() - 1);
		if (sfs != null) {
			// Draw spectrum selection
			for (SpectrumPart part : (List<SpectrumPart>) (List) sfs.getSpectrum().getParts()) {

				if (!SInspectorUtils.isOnBand(part, getBand())) {
					continue;
				}

				final byte[] bytes = part.getMeasurements()
						.getMeasurementsCompacted();
				double lastX = Double.NaN;
				double lastY = Double.NaN;
				final MaximumCalculator max = new MaximumCalculator();
				long freq = part.getFrequencyInterval().low().longValue();
				for (int i = 0; i < bytes.length; i++) {
					final double dbmValue = Power.convertCompactToDbmDouble(
							bytes[i]);
					max.update(dbmValue);
					final double proposedX = getFreqIntervalHelper()
							.getRelativePosition(freq);
					// The frequency advances before the NaN check, so frequency and sample index
					// stay aligned when samples are skipped.
					freq += part.getStepResolution().longValue();

					if (Double.isNaN(proposedX)) {
						continue;
					}

					final double pixelX = rect.getMinX() + proposedX
							* rect.getWidth();

					if (pixelX == lastX) {
						continue;
					}

					// Example: -50 dBm on a canvas 150 px tall gives 45/75 = 0.6 and y = 150 - 90
					// = 60. Only the bottom edge is clamped, so values above -20 dBm land above
					// the top.
					final double y = max.getValue();
					final double absPositionY = (y - POWER_RANGE_LOW)
							/ POWER_RANGE;

					double pixelY = rect.getMaxY() - absPositionY
							* rect.getHeight();

					// clamp to the bottom edge
					if (pixelY > rect.getMaxY()) {
						pixelY = rect.getMaxY();
					}
					if (!(Double.isNaN(lastX) || Double.isNaN(lastY))) {
						gc.strokeLine(lastX, lastY, pixelX, pixelY);
					}
					max.reset();

					lastX = pixelX;
					lastY = pixelY;
				}
			}
		}
	}

	/**
	 * For each column, finds the highest dBm row that still has positive weight and plots it. A
	 * column with no weight stays at -95 dBm, the bottom edge. Column indices are used directly as
	 * x pixels.
	 */
	private void drawMaxSpectrum(final GraphicsContext gc,
			final Rectangle2D rect) {
		double prevY = Double.NaN;
		for (int x = 0; x < weightMapWidth; x++) {
			double absPositionY = POWER_RANGE_LOW;

			// Search the top of the clump.
			for (int k = (int) POWER_RANGE - 1; k >= 0; k--) {
				// Cell k of column x is read at k * width + x; a hit at k = 45 means -50 dBm.
				if (this.weightMapMs[k * weightMapWidth + x] > 0L) {
					absPositionY = k + POWER_RANGE_LOW;
					break;
				}
			}

			absPositionY = (absPositionY - POWER_RANGE_LOW) / POWER_RANGE;

			double y = rect.getMaxY() - absPositionY * rect.getHeight();

			if (!Double.isNaN(prevY)) {
				gc.strokeLine(x - 1, prevY, x, y);
			}
			prevY = y;
		}
	}

	/**
	 * Plots each column's running average. Columns whose sum is zero are skipped, and prevY
	 * carries over them, so the next plotted column links back from its left neighbour's x.
	 */
	private void drawAvgSpectrum(final GraphicsContext gc,
			final Rectangle2D rect) {
		// Plot average map.
		// Need to keep track of the last plotted value,
		// since a 0 in the average might be a perfectly valid value.
		double prevY = Double.NaN;
		for (int x = 0; x < weightMapWidth; x++) {
			if (this.averageMap[x].getSum() == 0f) {
				continue;
			}

			double absPositionY = averageMap[x].getAverage();

			absPositionY = (absPositionY - POWER_RANGE_LOW) / POWER_RANGE;

			double y = rect.getMaxY() - absPositionY * rect.getHeight();

			if (!Double.isNaN(prevY)) {
				gc.strokeLine(x - 1, prevY, x, y);
			}
			prevY = y;
		}
	}

	/**
	 * Shades the candidate interval over the full canvas height, between the relative positions of
	 * its low and high edges.
	 */
	private void drawZoomIntervalCandidate(final GraphicsContext gc,
			final Rectangle2D rect) {
		final FrequencyInterval zoomIntervalPixels = zoomIntervalCandidate
				.get();
		final double relStart = getFreqIntervalHelper().getRelativePosition(
				zoomIntervalPixels.low());
		final double relEnd = getFreqIntervalHelper().getRelativePosition(
				zoomIntervalPixels.high());

		gc.setFill(getStyle().getZoomHighlightColor());
		gc.fillRect(rect.getMinX() + relStart * rect.getWidth(), rect.getMinY(),
				((relEnd - relStart) * rect.getWidth()), rect.getHeight());
	}

	/**
	 * Adds (sign = 1) or removes (sign = -1) one spectrum's duration at the averaged dBm level of
	 * each pixel column it covers. Removal undoes an addition exactly only if the frequency
	 * mapping and the width are unchanged in between.
	 */
	private void applySpectrum(final SInspectorFocusedSpectrum s, final int sign) {
		/*
		 * Clip the spectrum time point data to the resolution of the display.
		 */
		final Spectrum currSpectrum = s.getSpectrum();
		final long duration = TimeUtil.millisecondsFrom(currSpectrum
				.getTimeInterval().length());
		totalWeight += (duration * sign);
		for (SpectrumPart part : (List<SpectrumPart>) (List) currSpectrum.getParts()) {

			if (!SInspectorUtils.isOnBand(part, getBand())) {
				continue;
			}

			final byte[] bytes = part.getMeasurements()
					.getMeasurementsCompacted();
			double freq = part.getFrequencyInterval().low().getValue();
			final double stepRes = part.getStepResolution().getValue();

			// ctr is the index of the sample for the current freq. It advances on every step,
			// including skipped ones, so samples stay aligned with their frequencies.
			int ctr = 0;
			int lastDisplayColumnIdx = -1;
			final Average accumulator = new Average();
			while (freq <= part.getFrequencyInterval().high().getValue()) {
				final double proposedX = getFreqIntervalHelper()
						.getRelativePosition(freq);
				if (!Double.isNaN(proposedX)) {
					final double pixelX = proposedX * weightMapWidth;
					// Samples beyond the measurement array or outside the columns are skipped
					// without being added to the accumulator.
					if ((ctr >= bytes.length) || (pixelX < 0)
							|| (pixelX > weightMapWidth)) {
						freq += stepRes;
						ctr++;

						continue;
					}

					final double dbmValue = Power.convertCompactToDbmDouble(
							bytes[ctr]);

					accumulator.update(dbmValue);

					// The first in-view sample only anchors the starting column, because its value
					// is dropped by the reset. After that, samples accumulate until the pixel
					// crosses into a new column.
					boolean keepAccumulating = true;
					if (lastDisplayColumnIdx != -1) {
						final double avg = accumulator.getValue();
						// NaN maps below the range and is skipped
						int idxPwr = Double.isNaN(avg) ? -100
								: (int) Math.round(avg);
						if (idxPwr > POWER_RANGE_HIGH - 1) {
							idxPwr = (int) POWER_RANGE_HIGH - 1;
						}
						final int absIdx = (idxPwr - (int) POWER_RANGE_LOW)
								* weightMapWidth;
						for (int i = (int) Math.floor(lastDisplayColumnIdx); i < (int) Math
								.floor(pixelX); i++) {
							keepAccumulating = false;
							if ((i < 0) || (i >= weightMapWidth)
									|| (idxPwr < POWER_RANGE_LOW)) {
								continue;
							}

							// Update totals
							averageMap[i].update(avg, sign);

							weightMapMs[absIdx + i] += (duration * sign);
						}
					} else {
						keepAccumulating = false;
					}

					if (keepAccumulating == false) {
						lastDisplayColumnIdx = (int) pixelX;
						accumulator.reset();
					}

					ctr++;
				} else {
					ctr++;
				}

				freq += stepRes;
			}
		}
	}

	// ///////// SIGNALS /////////

	private void updateSignals() {
		// Signal rebuilds go through the model's suspend-counter helper under a key that is
		// specific to the band.
		SInspectorUtils.runWhenSuspendCtrIsZero(getModel(),
				"SInspectorFrequencyView." + getBand().toString()
						+ ".UpdateSignals", () -> updateSignalShapes());
	}

	/**
	 * The visibility listener in the constructor covers the rebuild once a hidden pane is shown
	 * again.
	 */
	void updateSignalShapesWhenVisibleAndSuspendCtrIsZero() {
		if (getPane().isVisible()) {
			updateSignals();
		}
	}

	/**
	 * Rebuilds every signal shape from scratch into four layer lists. Radios with no power or
	 * UNKNOWN power are left out. Selected and highlighted radios go to the top layer, the radio's
	 * own ones to the middle layer and all others to the bottom layer. When the mode is not SHOW,
	 * the pane is simply emptied.
	 */
	private void updateSignalShapes() {
		final Rectangle2D rect = new Rectangle2D(0, 0, signalsPane.getWidth(),
				signalsPane.getHeight());

		final Set<SInspectorRadio> selectedRadios = getModel()
				.selectedRadiosProperty(getBand());
		final Set<SInspectorRadio> highlightedRadios = getModel()
				.highlightedRadiosProperty(getBand());

		final List<List<StyledShape>> radiosPerLayer = new ArrayList<>();
		radiosPerLayer.add(new LinkedList<>());
		radiosPerLayer.add(new LinkedList<>());
		radiosPerLayer.add(new LinkedList<>());
		radiosPerLayer.add(new LinkedList<>());

		// Cleared first so the hover helper never matches shapes from the previous rebuild.
		hoverHelper.clearRadioShapes();

		if (SInspectorMode.WifiMode.SHOW.equals(getModel().wifiMode().get())) {

			for (final SInspectorRadio radio : getModel()
					.radiosProperty(getBand())) {
				final RadioPowerValue radioPowerValue = radio
						.powerValueProperty().get();
				if (radioPowerValue == null
						|| RadioPowerValue.UNKNOWN.equals(radioPowerValue)) {
					continue;
				}

				final List<StyledShape> layer;
				boolean selected = false;
				boolean highlighted = false;
				if (selectedRadios.contains(radio)) {
					layer = radiosPerLayer.get(LAYER_HI);
					selected = true;
				} else if (highlightedRadios.contains(radio)) {
					layer = radiosPerLayer.get(LAYER_HI);
					highlighted = true;
				} else {
					if (radio.isMy()) {
						layer = radiosPerLayer.get(LAYER_MID);
					} else {
						layer = radiosPerLayer.get(LAYER_LOW);
					}
				}

				// Power above -20 dBm is clamped so the shape stays within the canvas height.
				double dbmValue = radioPowerValue.getPower().dBmValue();
				if (dbmValue > POWER_RANGE_HIGH) {
					dbmValue = POWER_RANGE_HIGH;
				}

				// create selected path
				if (selected) {
					StyledPath styledPath = createStyledPathForSignal(rect,
							radio, getStyle().getSelectedSignalWidth(),
							radioPowerValue.getMeasurementAgeInMillis() > SIGNAL_DASHED_AGE_THRESHOLD_MILLIS,
							dbmValue, getStyle().getSelectionHighlightColor());
					if (styledPath != null) {
						radiosPerLayer.get(LAYER_HIGHLIGHT).add(styledPath);
					}
				} else if (highlighted) {
					StyledPath styledPath = createStyledPathForSignal(rect,
							radio, getStyle().getSelectedSignalWidth(),
							radioPowerValue.getMeasurementAgeInMillis() > SIGNAL_DASHED_AGE_THRESHOLD_MILLIS,
							dbmValue, getStyle().getHoverHighlightColor());
					if (styledPath != null) {
						radiosPerLayer.get(LAYER_HIGHLIGHT).add(styledPath);
					}
				}

				// create normal path
				StyledPath styledPath = createStyledPathForSignal(rect, radio,
						radio.isMy() ? getStyle().getMySignalWidth()
								: getStyle().getOtherSignalWidth(),
						radioPowerValue.getMeasurementAgeInMillis() > SIGNAL_DASHED_AGE_THRESHOLD_MILLIS,
						dbmValue, radio.getColor());
				// Only the normal path is registered for hover hit-testing.
				if (styledPath != null) {
					hoverHelper.addRadioShape(radio, styledPath);
					layer.add(styledPath);
				}

			}
		}

		// Update JFX scene graph
		signalsPane.getChildren().clear();
		for (List<StyledShape> list : radiosPerLayer) {
			for (StyledShape styledShape : list) {
				styledShape.addShapeTo(signalsPane);
			}
		}
	}

	/**
	 * Builds a rounded hump over the radio's channel, with a lead-in at the bottom left and bottom
	 * right. It returns null when either channel edge has no position in the current view.
	 */
	private StyledPath createStyledPathForSignal(Rectangle2D rect,
			SInspectorRadio radio, double width, boolean slim,
			double dbmValue, Color color) {
		Channel channel = radio.getRadio().getChannel();
		Color radioColor = color;
		if (radioColor == null) {
			radioColor = getStyle().getDisabledRadioColor();
		}

		final FrequencyInterval fi = channel.getFrequencyInterval();
		final double relFreqLow = getFreqIntervalHelper()
				.getRelativePosition(fi.low());
		final double relFreqHigh = getFreqIntervalHelper()
				.getRelativePosition(fi.high());

		if (Double.isNaN(relFreqLow) || Double.isNaN(relFreqHigh)) {
			// cannot create path
			return null;
		}

		// Fraction of the view width, derived from the view length divided by 80, by which the
		// feet of the hump reach past the channel edges.
		final double widthCorrection = Frequency.hertz(
				getFreqIntervalHelper().length() / 80.0).getValue()
				/ getFreqIntervalHelper().length();

		// Example: -50 dBm on a canvas 150 px tall gives a 90 px hump. Under 8 px, the corner
		// radius is halved, so a 6 px hump gets a 3 px radius.
		double valueHeight = (dbmValue - POWER_RANGE_LOW) / POWER_RANGE
				* rect.getHeight();

		double edgeRadius = EDGE_ROUNDING_RADIUS;
		if (valueHeight < edgeRadius) {
			edgeRadius = valueHeight / 2;
		}

		double signalWidth = EDGE_ROUNDING_RADIUS;
		// A channel narrower than 16 px uses half its pixel width as the corner inset, so a 10 px
		// channel gets 5.
		if ((relFreqHigh - relFreqLow) * rect.getWidth() < EDGE_ROUNDING_RADIUS * 2) {
			signalWidth = (relFreqHigh - relFreqLow) * rect.getWidth() / 2;
		}

		// create path
		StyledPath styledPath = new StyledPath(radioColor, width, slim);

		// bottom left (lead in)
		styledPath.moveTo(new Point2D(rect.getMinX() + (relFreqLow - widthCorrection) * rect.getWidth(), rect.getMaxY()));
		styledPath.bezierCurveTo(new Point2D(rect.getMinX() + relFreqLow * rect.getWidth(), rect.getMaxY() - valueHeight + edgeRadius), new Point2D(
				rect.getMinX() + relFreqLow * rect.getWidth(), rect.getMaxY() - (valueHeight - edgeRadius) * 0.33));

		// top left
		styledPath.bezierCurveTo(new Point2D(rect.getMinX() + relFreqLow * rect.getWidth() + signalWidth,
				rect.getMaxY() - valueHeight), new Point2D(rect.getMinX() + relFreqLow * rect.getWidth(), rect.getMaxY()
				- valueHeight));

		// top
		styledPath.lineTo(new Point2D(rect.getMinX() + relFreqHigh * rect.getWidth() - signalWidth,
				rect.getMaxY() - valueHeight));

		// top right
		styledPath.bezierCurveTo(new Point2D(rect.getMinX() + relFreqHigh * rect.getWidth(),
				rect.getMaxY() - valueHeight + edgeRadius), new Point2D(rect.getMinX() + relFreqHigh * rect.getWidth(),
				rect.getMaxY() - valueHeight));

		// bottom right
		styledPath.bezierCurveTo(new Point2D(rect.getMinX() + (relFreqHigh+widthCorrection) * rect.getWidth(),
				rect.getMaxY()), new Point2D(rect.getMinX() + relFreqHigh * rect.getWidth(), rect.getMaxY()
				- (valueHeight - edgeRadius) * 0.33));

		return styledPath;
	}

	// ///////// INTERFERER /////////

	private void updateInterferenceVisibility() {
		// A bound property cannot be set in JavaFX, so the binding is removed before the pane is
		// hidden. Leaving SHOW also discards the interferer nodes.
		if (getModel().interferenceMode().get().equals(
				SInspectorMode.InterferenceMode.SHOW)) {
			interferencePane.visibleProperty().bind(getPane().visibleProperty());
		} else {
			interferencePane.visibleProperty().unbind();
			interferencePane.visibleProperty().set(false);
			interferencePane.getChildren().clear();
		}
	}

	/**
	 * Does nothing while the pane is hidden or the mode is not SHOW. Otherwise the rebuild runs
	 * through the suspend-counter helper under a key that is specific to the band.
	 */
	void updateInterferers() {
		if (!interferencePane.isVisible()) {
			return;
		}
		if (getModel().interferenceMode().get().equals(
				SInspectorMode.InterferenceMode.SHOW)) {
			SInspectorUtils.runWhenSuspendCtrIsZero(getModel(),
					"SInspectorFrequencyView." + getBand().toString()
							+ ".UpdateInterferers",
					() -> updateInterfererShapes());
		}
	}

	/**
	 * Hides and detaches the tooltips before the nodes are removed, so no popup from an old
	 * rectangle stays on screen.
	 */
	private void updateInterfererShapes() {
		interferencePane.getChildren().stream()
				.filter(n -> n instanceof Rectangle).forEach(node -> {
					if (node.hasProperties()
							&& node.getProperties().containsKey(
							INTERFERER_TOOLTIP_KEY)) {
						((Tooltip) node.getProperties().get(
								INTERFERER_TOOLTIP_KEY)).hide();
						node.getProperties().remove(INTERFERER_TOOLTIP_KEY);
					}
			});

		interferencePane.getChildren().clear();
		final List<SInspectorInterfererSession> interfererSessions = getModel()
				.focusedInterfererSessionsProperty(getBand());
		if (interfererSessions.isEmpty()) {
			return;
		}
		final Rectangle2D rect = new Rectangle2D(0, 0,
				interferencePane.getWidth(), interferencePane.getHeight());
		for (final SInspectorInterfererSession interfererSession : interfererSessions) {
			// Interferers without a frequency interval are skipped. Each remaining session yields
			// a filled rectangle, an optional centred label and a dashed power path.
			if (interfererSession.getInterferer().getFrequencyInterval() == null) {
				continue;
			}
			final Rectangle rectangle = createRectangleForInterferer(rect,
					interfererSession);
			final Shape path = createPathForInterferer(rect, interfererSession);
			final Text text = createTextForInterferer(interfererSession);

			if (rectangle != null) {
				if (text != null) {
					rectangle.getProperties().put(INTERFERER_TOOLTIP_KEY,
							new Tooltip(text.getText()));
				}

				// attach text to rectangle if it fits nicely
				if (text.getLayoutBounds().getWidth() < rectangle.getWidth()) {
					final int textHeight = 20;

					text.xProperty()
							.bind(rectangle
									.xProperty()
									.add(rectangle.widthProperty().divide(2))
									.subtract(
											text.getLayoutBounds().getWidth() / 2));
					text.yProperty().bind(rectangle.yProperty().add(textHeight));

					interferencePane.getChildren().addAll(rectangle, text);
				} else {
					interferencePane.getChildren().add(rectangle);
				}
			}

			if (path != null) {
				interferencePane.getChildren().add(path);
			}
		}
	}

	/**
	 * Traces the interferer's signature across the visible part of its interval as a dashed path.
	 * Each signature value is scaled by the session's average power in milliwatts and converted to
	 * dBm through Prefix.MILLI and Power.wattsToDBm.
	 */
	private Shape createPathForInterferer(Rectangle2D rect,
			SInspectorInterfererSession interfererSession) {

		final SInspectorInterfererEvent interfererEvent = interfererSession
				.getInterferer();
		final FrequencyInterval frequencyInterval = interfererSession
				.getFrequencyInterval();

		if (frequencyInterval == null) {
			return null;
		}

		final Frequency freqLowBound = getFreqIntervalHelper()
				.getFrequencyFromRelativePosition(0);
		final Frequency freqHighBound = getFreqIntervalHelper()
				.getFrequencyFromRelativePosition(1);

		if (frequencyInterval.high().isBelow(freqLowBound)
				|| frequencyInterval.low().isAbove(freqHighBound)) {
			return null;
		}

		// The interval is clipped to the view edges before the signature indices are looked up.
		// Sessions entirely outside the view have already returned null.
		final Frequency lowFreq = freqLowBound.isAbove(frequencyInterval.low()) ? freqLowBound
				: frequencyInterval.low();
		final Frequency highFreq = freqHighBound
				.isBelow(frequencyInterval.high()) ? freqHighBound
				: frequencyInterval.high();

		if (!Double.isFinite(lowFreq.getValue())
				|| !Double.isFinite(highFreq.getValue())) {
			return null;
		}

		int[] idx = InterfererTemplateHandler.getFrequencyIndices(getBand(),
				new FrequencyInterval(lowFreq, highFreq),
				interfererEvent.getResolution());

		final double multiplier = InterferenceUtilities
				.dbm2mw(interfererSession.getAveragePower().getAverage());

		double freq = lowFreq.getValue();
		double lastX = Double.NaN;
		double lastY = Double.NaN;

		boolean prevDrawn = false;
		Path path = new Path();
		for (int i = idx[0]; i <= idx[1]; i++) {
			final double proposedX = getFreqIntervalHelper()
					.getRelativePosition(freq);
			freq += interfererEvent.getResolution();

			if (Double.isNaN(proposedX)) {
				continue;
			}
			final double pixelX = rect.getMinX() + proposedX * rect.getWidth();
			// Points are compared by rounded pixel, so at most one point is drawn per pixel
			// column.
			if (Math.round(pixelX) == Math.round(lastX)) {
				continue;
			}

			final double dbmValue = Power
					.wattsToDBm(
							Prefix.MILLI.multiply(interfererEvent
									.getSignature()[i] * multiplier));

			final double absPositionY;
			// Values below -95 dBm are raised to -95. That gives a height of 0, so such points are
			// never drawn.
			if (dbmValue < POWER_RANGE_LOW) {
				absPositionY = POWER_RANGE_LOW;
			} else {
				absPositionY = dbmValue;
			}
			double valueHeight = (absPositionY - POWER_RANGE_LOW)
					/ POWER_RANGE * rect.getHeight();
			double pixelY = rect.getMaxY() - valueHeight;
			if (pixelY > rect.getMaxY()) {
				pixelY = rect.getMaxY();
			}

			// render stored value below interference power threshold as invalid
			if (absPositionY < interfererEvent
					.getInterferencePowerThreshold().dBmValue()) {
				// break loop
				if (prevDrawn) {
					path.getElements().add(new LineTo(pixelX, pixelY));
				}
				prevDrawn = false;

				lastX = pixelX;
				lastY = pixelY;
			}

			if (!(Double.isNaN(lastX) || Double.isNaN(lastY))
					&& valueHeight > 0) {

				if (!prevDrawn) {
					// adding MoveTo() and LineTo() after a break loop
					path.getElements().add(new MoveTo(lastX, lastY));
					path.getElements().add(new LineTo(pixelX, pixelY));
				} else {
					// adding only LineTo() following a previous LineTo()
					path.getElements().add(new LineTo(pixelX, pixelY));
				}

				prevDrawn = true;
			}

			lastX = pixelX;
			lastY = pixelY;
		}

		path.setStroke(getStyle().getInterfererStrokePaint());
		path.setOpacity(0.8);
		path.strokeWidthProperty().set(getStyle().getInterfererPathWidth());
		path.getStrokeDashArray().addAll(2d, 5d);

		return path;
	}

	/**
	 * The label text is the description of the interferer's type, styled to match the interferer
	 * stroke.
	 */
	private Text createTextForInterferer(
			final SInspectorInterfererSession interfererSession) {
		final SInspectorInterfererEvent interfererEvent = interfererSession
				.getInterferer();
		final Text text = new Text(interfererEvent.getType().describe());
		text.setFill(getStyle().getInterfererStrokePaint());
		text.setOpacity(0.8);
		text.setFont(getStyle().getMediumFont());

		return text;
	}

	/**
	 * Builds a rectangle over the interval at the height of the impact power, which is never lower
	 * than the average power. Interval edges with no position in the view fall back to the view
	 * edges 0 and 1.
	 */
	private Rectangle createRectangleForInterferer(final Rectangle2D rect,
			final SInspectorInterfererSession interfererSession) {

		final SInspectorInterfererEvent interfererEvent = interfererSession
				.getInterferer();
		final FrequencyInterval frequencyInterval = interfererSession
				.getFrequencyInterval();

		final Frequency freqLowBound = getFreqIntervalHelper()
				.getFrequencyFromRelativePosition(0);
		final Frequency freqHighBound = getFreqIntervalHelper()
				.getFrequencyFromRelativePosition(1);

		if (frequencyInterval.high().isBelow(freqLowBound)
				|| frequencyInterval.low().isAbove(freqHighBound)) {
			return null;
		}

		final double relFreqStart = getFreqIntervalHelper()
				.getRelativePosition(frequencyInterval.low());
		final double relFreqEnd = getFreqIntervalHelper().getRelativePosition(
				frequencyInterval.high());

		final double startX = Double.isFinite(relFreqStart) ? relFreqStart : 0;
		final double endX = Double.isFinite(relFreqEnd) ? relFreqEnd : 1;

		final double pixelX = rect.getMinX() + startX * rect.getWidth();
		final double pixelWidth = (endX - startX) * rect.getWidth();

		Power avrgePower = Power.dBm(interfererSession.getAveragePower()
				.getAverage());
		Power peakPower = SpectrumSignatureBasedInterferer.getImpactPowerFromDetectedPower(getBand(),
				frequencyInterval, interfererEvent.getResolution(),
				interfererEvent.getSignature(), avrgePower);

		if (peakPower.isBelow(avrgePower)) {
			peakPower = avrgePower;
		}

		final double absPositionY;
		if (peakPower.dBmValue() < POWER_RANGE_LOW) {
			absPositionY = POWER_RANGE_LOW;
		} else {
			absPositionY = peakPower.dBmValue();
		}

		// Example: an impact power of -40 dBm on a canvas 150 px tall gives 55/75 * 150 = 110 px.
		// The height is capped at the full canvas height.
		double pixelHeight = (absPositionY - POWER_RANGE_LOW) / POWER_RANGE
				* rect.getHeight();
		if (pixelHeight > rect.getHeight()) {
			pixelHeight = rect.getHeight();
		}
		final Rectangle rectangle = new Rectangle(pixelX, rect.getMaxY()
				- pixelHeight, pixelWidth, pixelHeight);
		rectangle.setFill(getStyle().getInterfererFillPaint());

		return rectangle;
	}

}
