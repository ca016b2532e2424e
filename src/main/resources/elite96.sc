global story 0
if story != 16 goto s16
quest 16 2
quest 18 1
set story 18
enterMap 0 0 "D新的地方开启了！"
:s16
plotFinished
