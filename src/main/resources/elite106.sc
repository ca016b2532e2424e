global story 0
if story != 32 goto s32
quest 32 2
quest 33 1
set story 33
enterMap 0 0 "D新的地方开启了！"
:s32
plotFinished
