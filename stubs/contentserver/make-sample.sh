#!/bin/bash
# Makes the content stand-in's sample folder with ffmpeg: per item <Name>_<chroma hex> a 2 s
# green-screen clip with a tone, its mask PNG (a coloured frame with a clear middle) and a GIF.
set -eu
cd "$(dirname "$0")/sample"
item() { # category name chroma box-colour tone-Hz
  mkdir -p "$1"; local p="$1/$2_$3"
  ffmpeg -v error -y -f lavfi -i "color=c=0x$3:s=180x320:d=2:r=15" -f lavfi -i "color=c=$4:s=60x60:d=2:r=15" \
    -f lavfi -i "sine=frequency=$5:duration=2" -filter_complex "[0][1]overlay=x='t*60':y=130,format=yuv420p[v]" \
    -map "[v]" -map 2:a -c:v libx264 -preset veryslow -crf 35 -c:a aac -b:a 32k -shortest "$p.mp4"
  ffmpeg -v error -y -f lavfi -i "color=c=$4:s=180x320" -frames:v 1 \
    -vf "format=rgba,geq=r='r(X,Y)':g='g(X,Y)':b='b(X,Y)':a='if(between(X,20,159)*between(Y,40,279),0,255)'" "$p.png"
  ffmpeg -v error -y -i "$p.mp4" -vf "fps=2,scale=90:-1" -t 1 "$p.gif"
}
item Neon Spark 00ff00 red 440
item Neon Glow 00ff00 yellow 523
item Nature Leaf 0000ff orange 330
item Nature Wave 00ff00 white 392
