/*
 * Holds one row of the network-issue table, made of a requirement name, unit, rounded value,
 * optional limit and pass flag, and turns them into display strings. The constructor rounds the
 * value and limit with a function looked up by the requirement's verbose description, which falls
 * back to integer truncation. The two nested callbacks connect rows to a TableView column. The
 * value factory passes the whole row as the cell value, and the cell factory shows the limit as
 * text with the pass rate as a label to its right.
 */
package com.sellenia.sitesurvey.ui.survey.inspection.networkissues;

import com.sellenia.sitesurvey.heatmap.unitformat.FailReasonDescription;
import com.sellenia.visualization.FailReason;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

public class NetworkIssueListViewRow {

	/**
	 * Rounding functions keyed by verbose requirement description. For packet loss, values below
	 * 1.0 are taken as fractions, so 0.035 becomes round(3.5) = 4, while 12.7 is truncated to 12.
	 * Map.of rejects duplicate keys, so these three descriptions must differ or class
	 * initialization fails.
	 */
	private static final Map<String, Function<Number, Number>> PRETTIFIERS_BY_REQUIREMENT = Map.of(
		FailReasonDescription.verboseDescFor(FailReason.PACKET_LOSS),
		number -> number.doubleValue() < 1.0 ? Math.round(number.doubleValue() * 100) : (long) number.intValue(),
		FailReasonDescription.verboseDescFor(FailReason.NUMBER_OF_ACCESSPOINTS), Number::intValue,
		FailReasonDescription.verboseDescFor(FailReason.CHANNEL_OVERLAP), Number::intValue
	);

	private final String requirement;
	private final String unit;
	private final Optional<Number> value;
	private final Optional<Number> limit;
	private final boolean isPass;
	private final int index;

	public static PassRateCellFactory<?> getPassRateCell() {
		return new PassRateCellFactory<>();
	}

	public static PassRateCellValueFactory<?> getPassRateCellValueFactory() {
		return new PassRateCellValueFactory<>();
	}

	public NetworkIssueListViewRow(int index,
									  String requirement,
									  String unit,
									  double value,
									  Optional<Number> limit,
									  boolean isPass) {
		this.index = index;
		this.requirement = requirement;
		this.unit = unit;

		// The null check matters because getOrDefault on a Map.of map throws on a null key. A null
		// requirement or a NaN value leaves the value empty, and getPassRate then shows "-".
		if (requirement != null && !Double.isNaN(value)) {
			this.value = Optional.of(
				PRETTIFIERS_BY_REQUIREMENT.getOrDefault(requirement, Number::intValue).apply(value));
		} else {
			this.value = Optional.empty();
		}

		// Optional.ofNullable avoids looking up a null key. An unknown requirement gets null from
		// get, which becomes empty and falls back to intValue. The limit is turned into a double
		// first so the packet-loss rule can compare it with 1.0.
		this.limit = limit.isEmpty() ? limit :
			Optional.of(Optional.ofNullable(requirement).map(PRETTIFIERS_BY_REQUIREMENT::get).orElse(Number::intValue).apply(limit.get().doubleValue()));

		this.isPass = isPass;
	}

	public int getIndex() {
		return index;
	}

	public String getLimit() {
		// A limit of 5 becomes "(5)", and an empty limit becomes "".
		return limit.map(i -> "(" + i + ")").orElse("");
	}

	public ImageView getPassFailStatus() {
		// A new ImageView is made on each call. Stylesheets pick the icon from the pass-icon class
		// and the fail pseudo class, which is set only for failing rows.
		ImageView imageView = new ImageView();
		imageView.getStyleClass().add("pass-icon");

		if (!isPass) {
			imageView.pseudoClassStateChanged(PseudoClass.getPseudoClass("fail"), true);
		}

		return imageView;
	}

	public String getPassRate() {
		return value.map(i -> i + " " + unit).orElse("-");
	}

	public String getRequirementName() {
		return requirement;
	}

	public boolean isPass() {
		return isPass;
	}

	@Override
	public String toString() {
		return "NetworkIssueListViewModel [requirement=" + requirement + ", unit=" + unit + ", value=" + value + ", limit=" + limit + ", isPass=" + isPass + "]";
	}

	static class PassRateCellFactory<T> implements Callback<TableColumn<T, NetworkIssueListViewRow>, TableCell<T, NetworkIssueListViewRow>> {
		@Override
		public TableCell<T, NetworkIssueListViewRow> call(TableColumn<T, NetworkIssueListViewRow> tableColumn) {
			return new TableCell<>() {
				{
					// Puts the graphic, which is the pass-rate label, to the right of the limit
					// text.
					setContentDisplay(ContentDisplay.RIGHT);
				}

				@Override
				public void updateItem(NetworkIssueListViewRow networkIssueListViewModel, boolean empty) {
					super.updateItem(networkIssueListViewModel, empty);
					// Cells are reused while scrolling, so empty cells must clear both text and
					// graphic or an earlier row's content stays visible.
					if ((networkIssueListViewModel != null) && !empty) {
						setText(networkIssueListViewModel.getLimit());
						Label valueLabel = new Label(networkIssueListViewModel.getPassRate());
						valueLabel.getStyleClass().add("value-label");
						setGraphic(valueLabel);
					} else {
						setGraphic(null);
						setText(null);
					}
				}
			};
		}
	}

	/**
	 * The column value type equals the row type, so each cell receives the row object itself and
	 * the cell factory can read both limit and pass rate from it.
	 */
	static class PassRateCellValueFactory<T>
		implements Callback<CellDataFeatures<T, T>, ObservableValue<T>> {

		@Override
		public ObservableValue<T> call(CellDataFeatures<T, T> features) {
			return new ReadOnlyObjectWrapper<>(features.getValue());
		}
	}
}
