global story 0
if story != 31 goto s31
quest 31 2
quest 32 1
set story 32
enterMap 0 0 "D新的地方开启了！"
:s31
plotFinished
