global story 0
if story != 15 goto s15
quest 15 2
quest 16 1
set story 16
enterMap 0 0 "D新的地方开启了！"
:s15
plotFinished
