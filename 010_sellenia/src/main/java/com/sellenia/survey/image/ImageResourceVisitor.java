package com.sellenia.survey.image;

public interface ImageResourceVisitor {

    void visit(SvgImageResource svgImageResource);

    void visit(ImageResource imageResource);

    void visit(BitmapImageResource bitmapImageResource);

}
