package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.MultiPolygon2D;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Set operations on multipolygons.
 */
public final class PolygonUtils2D
{
	private PolygonUtils2D()
	{
	}

	/** The area covered by any polygon of either list, as one multipolygon; empty lists give none. */
	public static List<MultiPolygon2D> union(List<MultiPolygon2D> first, List<MultiPolygon2D> second)
	{
		Area union = new Area();
		List<MultiPolygon2D> all = new ArrayList<>(first);
		all.addAll(second);
		for (MultiPolygon2D polygon : all)
			if (polygon != null)
				union.add(polygon.toAwtArea());
		if (union.isEmpty())
			return Collections.emptyList();
		return Collections.singletonList(MultiPolygon2D.createFromAwtArea(union));
	}
}
