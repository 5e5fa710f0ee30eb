// Stand-in for the host framework's image loader: a classpath image, scaled when sizes are given.
package com.ralletor.util.ui;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImageLoader
{
    public static ImageIcon getImageIcon(String path)
    {
        URL url = ImageLoader.class.getResource(path);
        if (url == null)
            throw new IllegalArgumentException("No image " + path);
        return new ImageIcon(url);
    }

    public static ImageIcon getImageIcon(String path, int width, int height)
    {
        return new ImageIcon(getImageIcon(path).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }
}
