package com.prisario.gallery.view.subscaleview;


public class ImageSource {
}
