global story 0
if story != 40 goto s40
quest 40 2
quest 42 1
set story 42
enterMap 0 0 "D新的地方开启了！"
:s40
plotFinished
