/*
 * Builds scaled-down thumbnails of bitmap and SVG image resources, hands them to a sink, and
 * caches soft-referenced results keyed by resource. produceThumbnail first serves a cached image
 * that is still live. Otherwise it dispatches on the resource type through a visitor: bitmaps are
 * scaled on the executor, and SVGs are rendered on the calling thread. Both paths share
 * createThumbnail, which fits the source within the fixed bounds while keeping its aspect ratio.
 * The service's monitor guards the cache, and cleared references are swept out on each request.
 */
package com.sellenia.image;

import com.sellenia.commons.image.ImageUtil;
import com.sellenia.survey.image.BaseImageResourceVisitor;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.SvgImageResource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.batik.ext.awt.image.GraphicsUtil;
import org.apache.log4j.Logger;

public class ThumbnailService {

	public static final int THUMBNAIL_WIDTH = 100;
	public static final int THUMBNAIL_HEIGHT = 80;
	private final Executor executor;
	/**
	 * Soft references let the JVM reclaim thumbnails under memory pressure. An entry whose image
	 * was cleared remains until sweepCache removes it.
	 */
	private final Map<ImageResource, Reference<BufferedImage>> cache = new HashMap<ImageResource, Reference<BufferedImage>>();

	public ThumbnailService() {
		// A single worker thread queues bitmap thumbnails and produces them one at a time.
		this.executor = Executors.newFixedThreadPool(1);
	}

	public ThumbnailService(Executor executor) {
		this.executor = executor;
	}

	/**
	 * Synchronized on the service, so the SVG path renders while holding this lock. A bitmap task
	 * re-acquires the lock only to store its result, which means the sink may be called on the
	 * executor thread.
	 */
	public synchronized void produceThumbnail(final ImageResource imageResource, final ThumbnailSink thumbnailSink) {
		Reference<BufferedImage> imageReference = cache.get(imageResource);
		if (imageReference != null) {
			BufferedImage image = imageReference.get();
			if (image != null) {
				thumbnailSink.setThumbnail(image);
				sweepCache();
				return;
			}
		}
		sweepCache();

		BaseImageResourceVisitor visitor = new BaseImageResourceVisitor() {

			@Override
			public void visit(final BitmapImageResource resource) {
				// Decoding and scaling run off the caller's thread. Any failure is only logged,
				// and the sink then gets no thumbnail for this request.
				executor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							ImageSource imageSource = new ImageSource() {

								@Override
								public int getHeight() {
									return resource.getHeight();
								}

								@Override
								public int getWidth() {
									return resource.getWidth();
								}

								@Override
								public void paint(Graphics2D g2) {
									try {
										g2.drawImage(resource.getBufferedImage(), null, 0, 0);
									} catch (IOException e) {
										// Wrapped because paint cannot throw checked exceptions;
										// the catch in run logs it.
										throw new RuntimeException(e);
									}
								}

								@Override
								public Graphics2D graphicsFrom(BufferedImage image) {
									return image.createGraphics();
								}
							};

							setToSinkAndCache(imageResource, thumbnailSink, createThumbnail(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, imageSource));
						} catch (Throwable t) {
							Logger.getLogger(ThumbnailService.class).error("Error when scaling image", t);
						}
					}
				});
			}

			@Override
			public void visit(final SvgImageResource resource) {

				ImageSource imageSource = new ImageSource() {

					@Override
					public int getHeight() {
						return resource.getHeight();
					}

					@Override
					public int getWidth() {
						return resource.getWidth();
					}

					@Override
					public void paint(Graphics2D g2) {
						// make the background white
						g2.setColor(Color.WHITE);
						// Filled in the source's own coordinates; the scale transform set before
						// paint shrinks the fill to thumbnail size.
						g2.fillRect(0, 0, getWidth(), getHeight());

						resource.getGvtRoot().paint(g2);
					}

					@Override
					public Graphics2D graphicsFrom(BufferedImage image) {
						return GraphicsUtil.createGraphics(image);
					}
				};

				setToSinkAndCache(resource, thumbnailSink, createThumbnail(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, imageSource));
			}

			private void setToSinkAndCache(ImageResource imageResource, ThumbnailSink thumbnailSink, BufferedImage thumbnailImage) {
				thumbnailSink.setThumbnail(thumbnailImage);
				// Needed because on the bitmap path this runs on the executor thread, outside the
				// lock held by produceThumbnail.
				synchronized (ThumbnailService.this) {
					cache.put(imageResource, new SoftReference<BufferedImage>(thumbnailImage));
				}
			}
		};
		imageResource.accept(visitor);
	}

	private void sweepCache() {
		Set<Map.Entry<ImageResource, Reference<BufferedImage>>> entrySet = this.cache.entrySet();
		Iterator<Map.Entry<ImageResource, Reference<BufferedImage>>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<ImageResource, Reference<BufferedImage>> entry = iterator.next();
			// Drops entries whose soft reference has been cleared; the only caller already holds
			// the service lock.
			if (entry.getValue().get() == null) {
				iterator.remove();
			}
		}
	}

	private BufferedImage createThumbnail(int width, int height, ImageSource imageSource) {
		final double scale = getScale(width, height, imageSource);
		// Example: a 400x200 source gives sx 0.25 and sy 0.4, so the scale is 0.25 and the image
		// is 100x50. The int cast truncates fractional sizes.
		BufferedImage thumbnailImage = ImageUtil.createCompatibleBufferedImage((int) (scale * imageSource.getWidth()), (int) (scale * imageSource.getHeight()));
		Graphics2D g2 = imageSource.graphicsFrom(thumbnailImage);
		try {
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			// Replaces any existing transform on the graphics rather than concatenating with it.
			g2.setTransform(AffineTransform.getScaleInstance(scale, scale));
			imageSource.paint(g2);
		} finally {
			g2.dispose();
		}
		return thumbnailImage;
	}

	private double getScale(int width, int height, ImageSource image) {
		double sx = (double) width / image.getWidth();
		double sy = (double) height / image.getHeight();
		return Math.min(sx, sy);
	}

}
