global story 0
if story != 20 goto s20
quest 20 2
quest 21 1
set story 21
enterMap 0 0 "D新的地方开启了！"
:s20
plotFinished
