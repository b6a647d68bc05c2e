package com.prisario.gallery.view.square;


public class SquareRatios {
}
