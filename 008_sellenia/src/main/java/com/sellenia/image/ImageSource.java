/*
 * Abstracts a sized picture that can paint itself, plus how to obtain a Graphics2D for drawing
 * into a target image.
 */
package com.sellenia.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

interface ImageSource {

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void paint(Graphics2D g2);

	public abstract Graphics2D graphicsFrom(BufferedImage image);

}
