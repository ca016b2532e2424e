global story 0
if story != 27 goto s27
quest 27 2
quest 28 1
set story 28
enterMap 0 0 "D新的地方开启了！"
:s27
plotFinished
