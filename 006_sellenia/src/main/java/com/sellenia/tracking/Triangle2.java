package com.sellenia.tracking;

import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;

import java.util.Iterator;

/*
 * represents a spatial triangle with 3 weighted vertices.
 */
public class Triangle2
	{
	/**
	 * edges[i] lies opposite vertices[i], and neighbors[i] is the triangle across that edge.
	 */
	WeightedPoint[] vertices = new WeightedPoint[3];
	Edge[] edges;
	Triangle2[] neighbors;
	Polygon polygon;

	/*
	 * defines a spatial triangle with 3 vertices
	 */
	Triangle2(WeightedPoint w1, WeightedPoint w2, WeightedPoint w3)
		{
		vertices[0] = w1;
		vertices[1] = w2;
		vertices[2] = w3;
		edges = new Edge[3];
		edges[0] = new Edge(w2, w3);
		edges[1] = new Edge(w3, w1);
		edges[2] = new Edge(w1, w2);
		neighbors = new Triangle2[3];
		// Each vertex records this triangle in its history. linkNeighbors finds neighbors through
		// these records.
		w1.history.addLast(this);
		w2.history.addLast(this);
		w3.history.addLast(this);
		polygon = new Polygon(new Point[] {w1, w2, w3});
		}

	/*
	 * interpolates the vertex weights at a point with barycentric
	 * coefficients; null for a degenerate triangle
	 */
	public double[] interpolate(Point pos)
		{
		double xdiff;
		double ydiff;
		xdiff = pos.getX();
		ydiff = pos.getY();
		double[] xpos =
			{ vertices[0].getX() - xdiff, vertices[1].getX() - xdiff,
					vertices[2].getX() - xdiff };
		double[] ypos =
			{ vertices[0].getY() - ydiff, vertices[1].getY() - ydiff,
					vertices[2].getY() - ydiff };
		// a is twice the signed area, and zero means collinear vertices. For (0,0),(1,0),(0,1) at
		// pos (0,0), a = 1 and coef = {1,0,0}, giving vertex 0's weights.
		double a = (xpos[1] * ypos[2] - xpos[2] * ypos[1])
				- (xpos[0] * ypos[2] - xpos[2] * ypos[0]) + (xpos[0] * ypos[1])
				- (xpos[1] * ypos[0]);
		if (a == 0)
			{
			return null;
			}
		double[] coef =
			{ (xpos[1] * ypos[2] - xpos[2] * ypos[1]) / a,
					(xpos[2] * ypos[0] - xpos[0] * ypos[2]) / a,
					(xpos[0] * ypos[1] - xpos[1] * ypos[0]) / a };
		// The length comes from vertex 0. The other vertices need at least as many weights.
		double[] result = new double[vertices[0].weights.length];
		for (int i = 0; i < result.length; ++i)
			{
			// A NaN weight at any vertex makes that entry NaN. Outside the triangle some
			// coefficients go negative, so the result extrapolates.
			if (Double.isNaN(vertices[0].weights[i])
					|| Double.isNaN(vertices[1].weights[i])
					|| Double.isNaN(vertices[2].weights[i]))
				result[i] = Double.NaN;
			else
				result[i] = (coef[0] * vertices[0].weights[i] + coef[1]
						* vertices[1].weights[i] + coef[2] * vertices[2].weights[i])
						/ (coef[0] + coef[1] + coef[2]);
			}
		return result;
		}

	/*
	 * establishes quick links between a triangle and others that share 2 of its
	 * vertices
	 */
	void linkNeighbors()
		{
		// Call only after all triangles exist. neighbors[i] is the first other triangle found in
		// both histories of the two vertices other than i, and stays null on an outer edge.
		for (int i = 0; i < 3; ++i)
			{
			int p1 = (i + 1) % 3;
			int p2 = (i + 2) % 3;
			Iterator vi = vertices[p1].history.iterator();
			while (vi.hasNext())
				{
				Object other = vi.next();
				if (other != this && vertices[p2].history.contains(other))
					{
					neighbors[i] = (Triangle2) other;
					break;
					}
				}
			}
		}

	/*
	 * distance from a triangle's polygon to a point
	 */
	public double distanceTo(Point p)
		{
		return polygon.distance(p);
		}

	/*
	 * does this triangle's polygon's boundary surround a given point?
	 */
	public boolean contains(Point p)
		{
		return polygon.includes(p);
		}

	public String toString()
		{
		return "<" + vertices[0] + "," + vertices[1] + "," + vertices[2] + ">";
		}
	}
