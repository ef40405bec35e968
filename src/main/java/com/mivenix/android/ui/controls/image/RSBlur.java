/*
 * Blurs the RGB channels of a bitmap in two passes. The horizontal pass writes each pixel's
 * averages into the red, green and blue arrays. The vertical pass reads those arrays and writes
 * the final pixels back into pix, keeping each pixel's own alpha. Both passes share the circular
 * sample buffer rs, the edge table vMin and the lookup table dv. Running sums update in constant
 * time per step, so the cost depends on the radius only in the window setup for each row and
 * column.
 */
package com.mivenix.android.ui.controls.image;

import android.graphics.Bitmap;

class RSBlur {

    /**
     * When canReuseInBitmap is true the pixels are written into original itself, which
     * Bitmap.setPixels allows only on a mutable bitmap; otherwise a mutable copy is blurred. A
     * radius below 1 returns null.
     */
    public static Bitmap blur(Bitmap original, int radius, boolean canReuseInBitmap) {
        Bitmap bmp = canReuseInBitmap ? original : original.copy(original.getConfig(), true);
        if (radius < 1) { //如果值小于1，返回空
            return null;
        }

        int i; //循环记录当前行或列
        int x, y; //x表示列，y表示行
        int cursor; //栈指针
        int sumRed, sumGreen, sumBlue; //栈内各颜色的加权累加值
        int inRed, inGreen, inBlue; //栈右（下）半部分的累加值
        int outRed, outGreen, outBlue; //栈左（上）半部分（含中心）的累加值
        int width; //图片的宽度
        int height; //图片的高度

        width = bmp.getWidth();
        height = bmp.getHeight();

        int[] pix = new int[width * height]; //存放bmp对应的像素集合（二维转一维）
        bmp.getPixels(pix, 0, width, 0, 0, width, height); //得到整个bitmap的所有颜色值

        int wm = width - 1;
        int hm = height - 1;
        int wh = width * height; //图片的面积
        int div = radius + radius + 1; //模糊的宽度

        int[] red = new int[wh];//对应的red值
        int[] green = new int[wh];//对应的green值
        int[] blue = new int[wh];//对应的blue值

        int[] vMin = new int[Math.max(width, height)];

        // Sample weights run from 1 at the window edges to radius+1 at the centre, so they sum to
        // (radius+1)^2; for radius 2, div is 5, the weights are 1,2,3,2,1 and divSum is 9.
        int divSum = (div + 1) >> 1;
        divSum *= divSum;
        int temp = 256 * divSum;
        // A weighted sum is at most 255*divSum, so this table turns any sum into its average
        // without a division in the pixel loops; for radius 2, a red sum of 900 reads dv[900] =
        // 100.
        int dv[] = new int[temp]; //利用array数组将运算结果通过索引直接取出
        for (i = 0; i < temp; i++) {
            dv[i] = (i / divSum);
        }

        int rs[][] = new int[div][3]; //存放栈中各采样点的RGB值
        int sir[];
        int rbs; //采样点的权重
        int r1 = radius + 1;
        int p; //用于存放像素的中间变量
        int outputPixelIndex = 0; //当前输出像素的索引
        int rowOffset = 0; //当前行第一个像素的索引
        int yp;

        //行循环
        for (y = 0; y < height; y++) {
            sumRed = sumGreen = sumBlue = 0;
            inRed = inGreen = inBlue = 0;
            outRed = outGreen = outBlue = 0;
            // Fills the window for the row's first pixel, where outputPixelIndex still equals the
            // row start; indexes below 0 repeat pixel 0 and indexes above wm repeat the last
            // pixel. Samples at or left of the centre go into the out sums, those to the right
            // into the in sums.
            for (i = -radius; i <= radius; i++) {
                p = pix[Math.min(wm, Math.max(i, 0)) + outputPixelIndex];
                sir = rs[i + radius];
                sir[0] = (p & 0x00ff0000) >> 16;
                sir[1] = (p & 0x0000ff00) >> 8;
                sir[2] = (p & 0x000000ff);

                rbs = r1 - Math.abs(i);
                sumRed += sir[0] * rbs;
                sumGreen += sir[1] * rbs;
                sumBlue += sir[2] * rbs;
                if (i > 0) {
                    inRed += sir[0];
                    inGreen += sir[1];
                    inBlue += sir[2];
                } else {
                    outRed += sir[0];
                    outGreen += sir[1];
                    outBlue += sir[2];
                }
            }
            cursor = radius;
            for (x = 0; x < width; x++) {
                red[outputPixelIndex] = dv[sumRed];
                green[outputPixelIndex] = dv[sumGreen];
                blue[outputPixelIndex] = dv[sumBlue];

                // Slides the window one pixel: the sum first drops one copy of every sample at or
                // left of the centre, then the leftmost sample's slot is reused for the pixel
                // entering on the right.
                sumRed -= outRed;
                sumGreen -= outGreen;
                sumBlue -= outBlue;

                sir = rs[((cursor - radius) + div) % div];

                outRed -= sir[0];
                outGreen -= sir[1];
                outBlue -= sir[2];

                // The entering column depends only on x, so it is computed on the first row and
                // reused for every later row, clamped to wm so the right edge repeats.
                if (y == 0) {
                    vMin[x] = Math.min(x + radius + 1, wm); //x点右侧边界
                }

                p = pix[rowOffset + vMin[x]];

                sir[0] = (p & 0x00ff0000) >> 16;
                sir[1] = (p & 0x0000ff00) >> 8;
                sir[2] = (p & 0x000000ff);

                inRed += sir[0];
                inGreen += sir[1];
                inBlue += sir[2];

                // Adding the in sums, which now include the new pixel, raises each right-side
                // weight by one; cursor then moves to the new centre, whose sample passes from the
                // in sums to the out sums.
                sumRed += inRed;
                sumGreen += inGreen;
                sumBlue += inBlue;

                cursor++;
                cursor = cursor % div;

                sir = rs[cursor];

                outRed += sir[0];
                outGreen += sir[1];
                outBlue += sir[2];

                inRed -= sir[0];
                inGreen -= sir[1];
                inBlue -= sir[2];

                outputPixelIndex++;
            }//for(x)
            rowOffset += width;
        }//for(y)

        //列循环
        for (x = 0; x < width; x++) {
            sumRed = sumGreen = sumBlue = 0;
            inRed = inGreen = inBlue = 0;
            outRed = outGreen = outBlue = 0;
            // yp starts radius rows above row 0; Math.max clamps it to row 0, and the i < hm check
            // stops it past the last row, so a short column repeats its end rows.
            yp = -radius * width; //表示某一个点距离中心点的行偏移量
            for (i = -radius; i <= radius; i++) {
                int index = Math.max(0, yp) + x;
                sir = rs[i + radius];
                sir[0] = red[index];
                sir[1] = green[index];
                sir[2] = blue[index];

                rbs = r1 - Math.abs(i);
                sumRed += red[index] * rbs;
                sumGreen += green[index] * rbs;
                sumBlue += blue[index] * rbs;
                if (i > 0) {
                    inRed += sir[0];
                    inGreen += sir[1];
                    inBlue += sir[2];
                } else {
                    outRed += sir[0];
                    outGreen += sir[1];
                    outBlue += sir[2];
                }
                if (i < hm) {
                    yp += width;
                }
            }
            outputPixelIndex = x;
            cursor = radius;
            for (y = 0; y < height; y++) {
                //保留原来的alpha，替换RGB
                pix[outputPixelIndex] = (0xff000000 & pix[outputPixelIndex]) | (dv[sumRed] << 16)
                        | (dv[sumGreen] << 8) | dv[sumBlue];

                sumRed -= outRed;
                sumGreen -= outGreen;
                sumBlue -= outBlue;

                sir = rs[((cursor - radius) + div) % div];

                outRed -= sir[0];
                outGreen -= sir[1];
                outBlue -= sir[2];

                if (x == 0) {
                    // Holds the entering row's start offset, clamped to the last row; it is filled
                    // while x is 0 and overwrites the row-pass values, which are no longer needed.
                    vMin[y] = Math.min(y + r1, hm) * width;
                }
                p = vMin[y] + x;

                sir[0] = red[p];
                sir[1] = green[p];
                sir[2] = blue[p];

                inRed += sir[0];
                inGreen += sir[1];
                inBlue += sir[2];

                sumRed += inRed;
                sumGreen += inGreen;
                sumBlue += inBlue;

                cursor++;
                cursor = cursor % div;

                sir = rs[cursor];

                outRed += sir[0];
                outGreen += sir[1];
                outBlue += sir[2];

                inRed -= sir[0];
                inGreen -= sir[1];
                inBlue -= sir[2];

                outputPixelIndex += width;
            }//for(y)
        }//for(x)

        bmp.setPixels(pix, 0, width, 0, 0, width, height);
        return bmp;
    }
}
